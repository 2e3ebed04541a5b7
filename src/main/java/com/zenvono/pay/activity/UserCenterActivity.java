/*
 * Builds the user center screen. Unless the platform is mycard, the page stays hidden until a
 * pay-method request answers, and the parsed list is written into GamePayActivity's static fields.
 * bindListener wires the views and shows the Facebook and Google bind rows from the SdkConfig
 * switches. When either switch is on, it asks the server for the bind status. Clicks open other
 * screens or start a bind, and a successful bind turns the row green and sets the flag on
 * userInfo. The activity registers itself as the SDK handler so a real-name result updates the
 * badge, and it refreshes the red dots on each resume.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.device.ConfigStore;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.FloatBallManager;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.dialog.ConfirmDialog;
import com.zenvono.pay.entity.PayMethod;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.DialogActionListener;
import com.zenvono.pay.inter.SdkHandler;
import com.zenvono.pay.response.ResponseHandler;
import com.zenvono.pay.utils.ConfigPrefs;
import com.zenvono.pay.utils.ImageLoader;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.LoadingDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心页面
 */
public class UserCenterActivity extends BaseFacebookLoginActivity implements SdkHandler {

    private ImageView msgTipImage;//消息按钮的红点
    private ImageView giftTipImage;//礼包按钮的红点
    private TextView bindText;//绑定控件
    private TextView nameConditionText;//实名认证状态
    private TextView googleBindText;
    private ToggleButton autoLoginToggle;
    private RelativeLayout msgLayout;//消息布局
    private RelativeLayout giftLayout;//礼包布局
    private RelativeLayout orderLayout;//订单布局
    private RelativeLayout mineLayout;//我的布局
    private RelativeLayout serviceLayout;//客服按钮布局
    private RelativeLayout inviteLayout;//邀请按钮布局
    private LinearLayout inviteContainer;//邀请布局
    private LinearLayout countContainer;//账号绑定布局
    private TextView autoLoginText;//自动登录提示文字
    private Button changeUserButton;//切换账号按钮
    /**
     * Taken from PaySdkManager in the constructor and never reassigned here, so this screen keeps
     * the user it started with. It may be null, in which case loadBindStatus and both bind clicks
     * do nothing.
     */
    private UserInfo userInfo;// 用户信息

    private RelativeLayout facebookBindLayout;//facebook绑定按钮
    private RelativeLayout googleBindLayout;//google+按钮
    private View countLine;//分割线
    private TextView facebookBindText;//绑定状态
    private TextView googleBindStatusText;//绑定状态
    /**
     * Created near the end of bindListener; the pay-method callback in onCreateView reads it.
     */
    private LoadingDialog loadingDialog;//加载框


    public UserCenterActivity() {
        userInfo = PaySdkManager.getInstance().getCurrentUser();
    }

    @Override
    public String getAnfanTitle() {
        return PaySdkManager.getStringByName("af_user_center");
    }

    @Override
    public View onCreateView() {
        final View rootView = getLayoutInflater().inflate(ResourceUtil.getLayoutId(this, "activity_ucenter"), null);
        // The left title icon becomes a user glyph and is disabled so it takes no clicks.
        getLeftView().setImageResource(ResourceUtil.getDrawableId(getActivity(), "ic_top_user"));
        getLeftView().setEnabled(false);

        String channel = ConfigStore.getValue("platform");
        // equals on the literal also handles a null value. Any channel other than mycard,
        // including a missing one, goes through the request path below.
        final boolean mycard = "mycard".equals(channel);
        if (!mycard) {
            ApiClient.getInstance().fetchPayMethods(UserCenterActivity.this, new ResponseHandler(UserCenterActivity.this) {
                @Override
                public void succeedOnResponse(int stateCode, String responseString) {
                    // While the loading dialog is showing, the response only dismisses it and is
                    // not parsed; nothing else happens on this path.
                    if (activityIsAvailable()) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            return;
                        }
                    }

                    try {
                        // The methods are read into a new map that replaces the shared one only
                        // after a full parse, so a JSON error leaves GamePayActivity's methods as
                        // they were.
                        Map<String, PayMethod> methods = new LinkedHashMap<>();
                        JSONObject jsonObject = new JSONObject(responseString);
                        JSONArray payMethodsObject = jsonObject.getJSONArray("pay_methods");
                        // Entries are keyed by type. A repeated type replaces the earlier
                        // PayMethod but keeps the first entry's position, because LinkedHashMap
                        // keeps insertion order when a key is put again.
                        for (int i = 0; i < payMethodsObject.length(); i++) {
                            JSONObject object = (JSONObject) payMethodsObject.get(i);
                            String name = object.getString("type");
                            String api = object.getString("api");
                            int payType = object.getInt("pay_type");

                            PayMethod payMethod = new PayMethod(name, api, payType);
                            methods.put(name, payMethod);

                            // The first entry becomes current as soon as it is read, so it is set
                            // even if a later entry fails to parse. An empty array leaves the
                            // current method unchanged.
                            if (i == 0) {//支付方式默认为第一个
                                GamePayActivity.currentPayMethod = payMethod;
                                GamePayActivity.currentPayIndex = 0;
                            }
                        }

                        // iap is read before the shared map is touched, so a missing iap key
                        // throws and leaves the map intact.
                        GamePayActivity.isIap = jsonObject.getBoolean("iap");
                        // Clearing and then filling the same map object keeps the static reference
                        // unchanged. For example, an answer with an empty pay_methods array leaves
                        // the map empty.
                        GamePayActivity.payMethods.clear();
                        GamePayActivity.payMethods.putAll(methods);
                        rootView.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed answer still shows the page, without new pay methods.
                        rootView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void failedOnError(int stateCode, String responseString) {
                    // A failed request still reveals the page, just without refreshed pay methods.
                    rootView.setVisibility(View.VISIBLE);
                }

                @Override
                public void beginOnNetWork() {
                }
            });
        }

        if (!mycard) {
            // The page is hidden only after the request has been sent; its success, error and
            // parse-error paths set it back to VISIBLE.
            rootView.setVisibility(View.INVISIBLE);
        }
        return rootView;
    }

    @Override
    protected void bindListener() {
        RelativeLayout infoLayout = findViewById(ResourceUtil.getViewId(this, "rl_head"));
        ImageView headImage = findViewById(ResourceUtil.getViewId(this, "iv_head"));
        nameConditionText = findViewById(ResourceUtil.getViewId(this, "tv_name_condition"));
        TextView nickNameTextView = findViewById(ResourceUtil.getViewId(this, "tv_name"));
        bindText = findViewById(ResourceUtil.getViewId(this, "tv_bind"));
        googleBindText = findViewById(ResourceUtil.getViewId(this, "google_tv_bind"));
        changeUserButton = findViewById(ResourceUtil.getViewId(this, "bt_change_user"));
        changeUserButton.setOnClickListener(this);
        mineLayout = findViewById(ResourceUtil.getViewId(this, "rl_mine"));
        serviceLayout = findViewById(ResourceUtil.getViewId(this, "rl_service"));
        msgLayout = findViewById(ResourceUtil.getViewId(this, "rl_msg"));
        giftLayout = findViewById(ResourceUtil.getViewId(this, "rl_gift"));
        orderLayout = findViewById(ResourceUtil.getViewId(this, "rl_order"));
        inviteLayout = findViewById(ResourceUtil.getViewId(this, "rl_fanc"));
        autoLoginToggle = findViewById(ResourceUtil.getViewId(this, "tb_auto_login"));
        autoLoginText = findViewById(ResourceUtil.getViewId(this, "tv_auto"));
        msgTipImage = findViewById(ResourceUtil.getViewId(this, "iv_msg_tip"));
        giftTipImage = findViewById(ResourceUtil.getViewId(this, "iv_gift_tip"));

        LinearLayout facebookBindContainer = findViewById(ResourceUtil.getViewId(this, "ll_bind"));
        LinearLayout googleBindContainer = findViewById(ResourceUtil.getViewId(this, "google_bind"));

        inviteContainer = (LinearLayout) findViewByName("ll_invite");
        countContainer = (LinearLayout) findViewByName("ll_count");
        facebookBindLayout = (RelativeLayout) findViewByName("fb_bind");
        googleBindLayout = (RelativeLayout) findViewByName("gp_bind");
        countLine = findViewByName("ll_count_line");
        facebookBindText = (TextView) findViewByName("fb_tv_bind");
        googleBindStatusText = (TextView) findViewByName("gp_tv_bind");

        //默认不显示小红点
        msgTipImage.setVisibility(View.GONE);
        giftTipImage.setVisibility(View.GONE);

        //facebook或google开启时显示
        if (SdkConfig.isFacebookEnabled() || SdkConfig.isGoogleEnabled()) {
            countContainer.setVisibility(View.VISIBLE);
        } else {
            countContainer.setVisibility(View.GONE);
        }

        // The divider between the two bind rows shows only when both providers are on. For
        // example, Facebook on and Google off shows the bind block with only the Facebook row and
        // no divider.
        if (SdkConfig.isFacebookEnabled() && SdkConfig.isGoogleEnabled()) {
            countLine.setVisibility(View.VISIBLE);
        } else {
            countLine.setVisibility(View.GONE);
        }

        if (SdkConfig.isFacebookEnabled()) {
            inviteLayout.setVisibility(View.VISIBLE);
            facebookBindLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the invite button's space in the layout, while the Facebook bind row
            // uses GONE and collapses.
            inviteLayout.setVisibility(View.INVISIBLE);
            facebookBindLayout.setVisibility(View.GONE);
        }

        if (SdkConfig.isGoogleEnabled()) {
            googleBindLayout.setVisibility(View.VISIBLE);
        } else {
            googleBindLayout.setVisibility(View.GONE);
        }

        if (SdkConfig.isFacebookEnabled() || SdkConfig.isGoogleEnabled()) {
            // Bind status is requested only when at least one bind row can be shown.
            loadBindStatus();
        }

        // The invite block depends only on a configured invite link, not on the Facebook switch
        // that controls the invite button above.
        if (!TextUtils.isEmpty(SdkConfig.getInviteLink())) {
            inviteContainer.setVisibility(View.VISIBLE);
        } else {
            inviteContainer.setVisibility(View.GONE);
        }

        inviteContainer.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        mineLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        bindText.setOnClickListener(this);
        googleBindText.setOnClickListener(this);
        facebookBindLayout.setOnClickListener(this);
        googleBindLayout.setOnClickListener(this);

        infoLayout.setOnClickListener(this);

        // Without a current user, the avatar and name keep whatever the layout shows.
        if (userInfo != null) {
            ImageLoader.getInstance(this).load(userInfo.getAvatarUrl(), headImage);
            nickNameTextView.setText(userInfo.getUserName());
        }

        // Auto-login defaults to on when isMemory was never saved. The change listener is attached
        // after setChecked, so restoring the saved value does not write it back.
        boolean isOpening = ConfigPrefs.getBoolean(getActivity(), "isMemory", true);
        autoLoginToggle.setChecked(isOpening);
        updateAutoLoginTip(isOpening);
        autoLoginToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateAutoLoginTip(isChecked);
                ConfigPrefs.saveBoolean(getActivity(), "isMemory", isChecked);
            }
        });

        //设置sdkHandler
        PaySdkManager.getInstance().setSdkHandler(this);

        //加载框
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(PaySdkManager.getStringByName("af_submission"));
        // The dialog can be closed with back but not by tapping outside it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);

        resetContainerHeight();
    }

    /**
     * 恢复container高度
     */
    private void resetContainerHeight() {
        LinearLayout container = getContainer();
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // WRAP_CONTENT replaces any fixed height. The params are set again so the container picks
        // up the change.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(params);
    }

    private void loadBindStatus() {
        // Without a current user there is no account to look up.
        if (userInfo == null) {
            return;
        }

        ApiClient.getInstance().fetchBindStatus(this, new ResponseHandler(UserCenterActivity.this) {
            @Override
            public void succeedOnResponse(int stateCode, String responseString) {
                LogUtil.e(TAG, "请求账号绑定成功" + responseString);

                // Only state code 1 is treated as a usable answer; any other code is dropped
                // without a log.
                if (stateCode != 1) {
                    return;
                }

                try {
                    // Both provider objects and both is_bind flags are read before any view
                    // changes. A missing key therefore leaves both rows as they were and only
                    // reaches the failure log.
                    JSONObject root = new JSONObject(responseString);
                    JSONObject facebookObject = root.getJSONObject("facebook");
                    JSONObject googleObject = root.getJSONObject("google");

                    boolean isFacebookBind = facebookObject.getBoolean("is_bind");
                    boolean isGoogleBind = googleObject.getBoolean("is_bind");

                    if (isFacebookBind) {
                        facebookBindText.setText(PaySdkManager.getStringByName("af_bind"));
                        facebookBindText.setTextColor(Color.parseColor("#6ed23a"));
                        userInfo.setFacebookBound(true);
                    } else {
                        // The unbound case sets the text only, so the row keeps the color the
                        // layout gave it.
                        facebookBindText.setText(PaySdkManager.getStringByName("af_unbind"));
                        userInfo.setFacebookBound(false);
                    }

                    if (isGoogleBind) {
                        googleBindStatusText.setText(PaySdkManager.getStringByName("af_bind"));
                        googleBindStatusText.setTextColor(Color.parseColor("#6ed23a"));
                        userInfo.setGoogleBound(true);
                    } else {
                        googleBindStatusText.setText(PaySdkManager.getStringByName("af_unbind"));
                        userInfo.setGoogleBound(false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    failedOnError(0, "json解析异常");
                }
            }

            @Override
            public void failedOnError(int stateCode, String responseString) {
                LogUtil.e(TAG, "请求账号绑定状态失败");
            }

            @Override
            public void beginOnNetWork() {
            }
        });
    }

    /**
     * 更新自动登录文字提示
     *
     * @param isOpening
     */
    private void updateAutoLoginTip(boolean isOpening) {
        // The tip describes the opposite action: when auto-login is on, the close tip is shown.
        // Each ### in the string is replaced with the hex color #3792e3 before the text is parsed
        // as HTML.
        if (isOpening) {
            String tip = PaySdkManager.getStringByName("af_auto_login_close_tip").replace("###", "#3792e3");
            autoLoginText.setText(Html.fromHtml(tip));
        } else {
            String tip = PaySdkManager.getStringByName("af_auto_login_open_tip").replace("###", "#3792e3");
            autoLoginText.setText(Html.fromHtml(tip));
        }
    }

    @Override
    protected void onMyClick(View v) {
        // Targets are matched by view identity. One Intent is shared, and branches that build
        // their own Intent leave it unused.
        Intent intent = new Intent();
        if (msgLayout == v) {
            intent.setClass(this, MessageActivity.class);
            startActivity(intent);
        } else if (inviteLayout == v) {
            //邀请好友
            intent.setClass(this, WebActivity.class);
            intent.putExtra("INVITE", true);
            // This button takes its URL from the SdkConfig.inviteUrl field, while the invite block
            // below uses getInviteLink().
            intent.putExtra("url", SdkConfig.inviteUrl);
            startActivity(intent);
        } else if (giftLayout == v) {
            intent.setClass(this, GameGiftBagActivity.class);
            startActivity(intent);
        } else if (orderLayout == v) {
            //订单
            intent.setClass(this, PayRecordActivity.class);
            startActivity(intent);
        } else if (mineLayout == v) {
            //我的
            intent.setClass(this, AccountActivity.class);
            startActivity(intent);
        } else if (serviceLayout == v) {
            //客服
            startActivity(new Intent(this, SupportActivity.class));
        } else if (inviteContainer == v) {
            Intent i = new Intent(this, WebActivity.class);
            i.putExtra("url", SdkConfig.getInviteLink());
            i.putExtra("INVITE", true);
            startActivity(i);
        } else if (changeUserButton == v) {
            showExitDialog();
        } else if (facebookBindLayout == v) {
            // Nothing happens without a user, or when Facebook is already marked bound, either
            // from loadBindStatus or from an earlier bind.
            if (userInfo == null) {
                return;
            }

            if (userInfo.isFacebookBound()) {
                return;//防止重复绑定
            }

            // On success the row turns green and the user flag is set, so later taps on this row
            // return early.
            bindFacebook(new BindCallback() {
                @Override
                public void onBindSuccess() {
                    facebookBindText.setText(PaySdkManager.getStringByName("af_bind"));
                    facebookBindText.setTextColor(Color.parseColor("#6ed23a"));
                    userInfo.setFacebookBound(true);
                }
            });
        } else if (googleBindLayout == v) {
            if (userInfo == null) {
                return;
            }

            //防止重复绑定
            if (userInfo.isGoogleBound()) {
                return;
            }

            // Google binding runs in GoogleLoginActivity, and its outcome comes back through
            // onActivityResult under REQUEST_GOOGLE_BIND.
            Intent i = new Intent(this, GoogleLoginActivity.class);
            i.putExtra("curType", "google_bind");
            startActivityForResult(i, LinkAccountActivity.REQUEST_GOOGLE_BIND);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, so the base class sees every result before the Google check below.
        super.onActivityResult(requestCode, resultCode, data);
        //绑定Google+成功
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == LinkAccountActivity.REQUEST_GOOGLE_BIND) {
                // Only a true google_bind extra changes the row. A missing extra reads as false,
                // and nothing happens.
                boolean googleBound = data.getBooleanExtra("google_bind", false);
                if (googleBound) {
                    googleBindStatusText.setText(PaySdkManager.getStringByName("af_bind"));
                    googleBindStatusText.setTextColor(Color.parseColor("#6ed23a"));
                    userInfo.setGoogleBound(true);
                }
            }
        }
    }

    /**
     * 账号切换提示
     */
    public void showExitDialog() {
        // The dialog has a null title and cancel and confirm buttons. Confirm dismisses it before
        // asking PaySdkManager to switch accounts.
        final ConfirmDialog dialog = new ConfirmDialog(getActivity(), null,
                PaySdkManager.getStringByName("af_cancel"),
                PaySdkManager.getStringByName("af_affirm"));
        dialog.setMessage(getString("son_account_exit"));
        dialog.setActionListener(new DialogActionListener() {
            @Override
            public void OnCancelListener() {
                dialog.dismiss();
            }

            @Override
            public void OnAffirmListener() {
                dialog.dismiss();
                PaySdkManager.getInstance().changeAccount(getActivity());
            }
        });
        // The dialog is shown only while the activity is available.
        if (getActivity().activityIsAvailable()) {
            dialog.show();
        }
    }

    /**
     * Left empty: this screen loads its data in onCreateView and bindListener.
     */
    @Override
    protected void requestData() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //通知浮标更新红点
        FloatBallManager.getInstance().updateRedPoint();
    }

    /**
     * 刷新消息和礼包红点
     */
    public void refreshRedDots() {
        // The dots mirror FloatBallManager's message and gift flags. Because this runs on every
        // resume, returning from the message or gift screen updates them.
        msgTipImage.setVisibility(FloatBallManager.getInstance().hasMessage() ? View.VISIBLE : View.GONE);
        giftTipImage.setVisibility(FloatBallManager.getInstance().hasGift() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshRedDots();
    }

    @Override
    public void onRealNameVerified() {
        // This is reached through SdkHandler because bindListener registered this activity. It
        // switches the status to the verified text and badge background.
        nameConditionText.setText(getString("already_real_name"));
        nameConditionText.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this, "bg_real_name")));
    }
}
