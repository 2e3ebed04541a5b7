/*
 * Base for SDK screens. It builds a shared frame with a left icon, a title, a close control and a
 * content container, puts the subclass's view into the container, then calls bindListener and
 * after it requestData. A static list of open instances lets finishAll close every SDK page at
 * once. Strings, views and layouts are looked up by resource name through ResourceUtil. It also
 * gives each page a lazily created loading dialog and LoadingResponseHandler, which shows that
 * dialog while a request runs, closes it on the answer, and ignores answers that arrive after the
 * page is finishing or destroyed.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvono.pay.response.ResponseHandler;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.MessageUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.LoadingDialog;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK页面基类：标题栏（左侧图标、标题、右侧关闭）+ 内容容器。
 * 子类在 onCreateView() 返回内容视图；返回 null 时由子类自己 setContentView，标题栏不使用。
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    // 打开中的SDK页面，finishAll 时统一关闭
    private static final List<BaseActivity> openActivities = new ArrayList<>();

    /**
     * The name comes from the runtime class, so logs from a subclass carry that subclass's name.
     */
    protected final String TAG = getClass().getSimpleName();

    private ImageView leftView;
    private TextView titleText;
    private View closeView;
    private LinearLayout container;
    private LoadingDialog loadingDialog;

    /**
     * 标题栏文字，null 时不显示
     */
    public abstract String getAnfanTitle();

    /**
     * 页面内容，放入 getContainer()
     */
    public abstract View onCreateView();

    /**
     * 内容放入页面后绑定控件与监听，子类按需重写
     */
    protected void bindListener() {
    }

    /**
     * bindListener 之后请求页面数据，子类按需重写
     */
    protected void requestData() {
    }

    /**
     * 子类注册的点击事件（setOnClickListener(this)）在这里处理
     */
    protected void onMyClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This window feature has to be requested before any content is set, so it comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The page is added before onCreateView, so pages that return null and set their own
        // content are also listed; onDestroy removes it.
        openActivities.add(this);

        // 先建好标题栏，子类在 onCreateView 中可以使用 getLeftView()
        View frame = inflateViewByXML("activity_base");
        leftView = (ImageView) findViewByName(frame, "iv_base_left");
        titleText = (TextView) findViewByName(frame, "tv_base_title");
        closeView = findViewByName(frame, "tv_base_close");
        container = (LinearLayout) findViewByName(frame, "ll_base_container");
        leftView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        // The frame fields are already set here, so a subclass may use them. If this returns null,
        // the title, the container, bindListener and requestData are all skipped.
        View contentView = onCreateView();
        if (contentView == null) {
            // 子类自己设置页面
            return;
        }
        titleText.setText(getAnfanTitle());
        container.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The frame is set as content before bindListener, because the single-argument
        // findViewByName searches the activity's window.
        setContentView(frame);

        bindListener();
        requestData();
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed before the page is destroyed, so it is not left showing
        // over a dead window.
        closeLoadingDialog();
        openActivities.remove(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Both the left icon and close act as back, so a subclass's onBackPressed override, such
        // as reporting a pay cancel, also runs for them.
        if (v == leftView || v == closeView) {
            onBackPressed();
            return;
        }
        onMyClick(v);
    }

    /**
     * 关闭所有打开的SDK页面
     */
    public static void finishAll() {
        // The loop runs over a copy and the list is cleared first, so the list is never changed
        // while it is being iterated; when each onDestroy later removes its page, it finds nothing
        // left to remove.
        List<BaseActivity> copy = new ArrayList<>(openActivities);
        openActivities.clear();
        for (BaseActivity activity : copy) {
            activity.finish();
        }
    }

    public ImageView getLeftView() {
        return leftView;
    }

    public LinearLayout getContainer() {
        return container;
    }

    public BaseActivity getActivity() {
        return this;
    }

    public boolean activityIsAvailable() {
        // Callbacks check this before touching views or showing toasts.
        return !isFinishing() && !isDestroyed();
    }

    public String getTag() {
        return TAG;
    }

    /**
     * 按名称取字符串资源
     */
    public String getString(String name) {
        // Maps a resource name to an id and then uses Activity.getString(int).
        return getString(ResourceUtil.getStringId(this, name));
    }

    public View findViewByName(String name) {
        return findViewById(ResourceUtil.getViewId(this, name));
    }

    public View findViewByName(View parent, String name) {
        return parent.findViewById(ResourceUtil.getViewId(this, name));
    }

    public View inflateViewByXML(String layoutName) {
        return getLayoutInflater().inflate(ResourceUtil.getLayoutId(this, layoutName), null);
    }

    /**
     * 页面的加载框，第一次用到时创建，文字为 af_loading
     */
    protected LoadingDialog getLoadingDialog() {
        // Created on first use; callers may change the text afterwards, as AccountActivity does.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setLoadingText(getString("af_loading"));
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        return loadingDialog;
    }

    protected void showLoadingDialog() {
        getLoadingDialog().show();
    }

    protected void closeLoadingDialog() {
        // Does nothing if the dialog was never created.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 带加载框的请求回调：请求时显示加载框，回答后关闭，页面已关闭时不再处理；
     * 非1的回答提示服务器的 msg，失败时提示 failedText，code 1 的 data 交给 onData
     */
    protected abstract class LoadingResponseHandler extends ResponseHandler {

        // 失败日志中的请求名
        private final String action;
        // 失败时提示的字符串名
        private final String failedText;

        public LoadingResponseHandler(String action, String failedText) {
            // The outer activity is passed to ResponseHandler as its owner.
            super(BaseActivity.this);
            this.action = action;
            this.failedText = failedText;
        }

        /**
         * code 1 的 data；JSON 解析出错时提示 af_json_error
         */
        protected abstract void onData(String data) throws JSONException;

        /**
         * 非1的回答，默认提示服务器的 msg
         */
        protected void onRefused(int status, String msg) {
            MessageUtil.showToast(getActivity(), msg);
        }

        @Override
        public void beginOnNetWork() {
            showLoadingDialog();
        }

        @Override
        public void succeedOnResponse(int status, String msg) {
            // The dialog is closed before the availability check, so it is dismissed even when the
            // page is leaving.
            closeLoadingDialog();
            if (!activityIsAvailable()) {
                return;
            }
            // 1 is the success status. Any other status goes to onRefused, which subclasses
            // override to handle particular codes, for example the gift codes 201 and 202.
            if (status != 1) {
                onRefused(status, msg);
                return;
            }
            try {
                // On status 1, msg carries the data.
                onData(msg);
            } catch (JSONException e) {
                // A JSON error is logged and shown as a general toast instead of reaching the
                // network layer.
                LogUtil.e(getTag(), e);
                MessageUtil.showToast(getActivity(), getString("af_json_error"));
            }
        }

        @Override
        public void failedOnError(int status, String msg) {
            closeLoadingDialog();
            // The failure is always logged; the toast is shown only while the page is available.
            LogUtil.e(getTag(), action + "失败：" + status + " " + msg);
            if (activityIsAvailable()) {
                MessageUtil.showToast(getActivity(), getString(failedText));
            }
        }
    }
}
