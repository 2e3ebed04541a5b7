/*
 * Shows a visitor account passed in the intent and finishes the login when the user taps enter.
 * The tap opens a progress overlay, and finishLogin runs only when that overlay is dismissed.
 * finishLogin makes the visitor the current user and saves it. Unless back was pressed, it also
 * closes the login screens, starts services and reports success to the SDK listener.
 */
package com.zenvono.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.database.AccountManager;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ProgressOverlay;
import com.zenvono.pay.utils.StatisticsUtil;

/**
 * <p/>
 * Description : 游客登陆界面
 */
public class VisitorLoginActivity extends BaseFacebookLoginActivity {

    private TextView usernameText;
    private TextView passwordText;
    private Button bindFacebookButton;
    private Button enterButton;

    private UserInfo userInfo;

    private ProgressOverlay loadingOverlay;

    //整个登录过程是否取消
    private boolean loginCancelled = false;
    /**
     * Captured when the activity object is created, so a listener set on PaySdkManager later is
     * not seen here. A null listener means neither success nor cancel is reported.
     */
    ZenvoNoSDKListener sdkListener = PaySdkManager.getInstance().getListener();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        View rootView = inflateViewByXML("activity_visitor_login");
        setContentView(rootView);

        usernameText = (TextView) findViewByName(rootView, "tv_username");
        passwordText = (TextView) findViewByName(rootView, "tv_pwd");
        bindFacebookButton = (Button) findViewByName(rootView, "btn_bind_facebook");
        enterButton = (Button) findViewByName(rootView, "btn_enter");

        bindFacebookButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);

        if (SdkConfig.isFacebookEnabled()) {
            bindFacebookButton.setVisibility(View.VISIBLE);
        } else {
            bindFacebookButton.setVisibility(View.GONE);
        }

        if (getIntent() != null) {
            // The account comes from the user_info extra. The password field shows
            // LoginOneKeyActivity's shared default password, not a value from the user.
            userInfo = (UserInfo) getIntent().getSerializableExtra("user_info");
            LogUtil.e(getTag(), "用户信息：" + userInfo);
            if (userInfo != null) {
                usernameText.setText(userInfo.getUserName());
                passwordText.setText(LoginOneKeyActivity.defaultPassword);
            }
        }
    }

    @Override
    protected void onMyClick(View v) {
        if (v == bindFacebookButton) {
            // On success this changes only the in-memory userInfo, if the screen was given one; it
            // is persisted when finishLogin saves the user.
            bindFacebook(new BindCallback() {
                @Override
                public void onBindSuccess() {
                    if (userInfo != null) {
                        userInfo.setFacebookBound(true);
                    }
                }
            });
        } else if (v == enterButton) {
            // The login completes when the overlay is dismissed, not on the tap itself. The
            // listener is attached right after show.
            showLoadingOverlay();
            loadingOverlay.setOnDismissListener(new ProgressOverlay.OnOverlayDismissListener() {
                @Override
                public void onDismiss() {
                    finishLogin();
                }
            });
        }
    }

    private void showLoadingOverlay() {
        loadingOverlay = new ProgressOverlay(this);
        // The overlay's task is empty, so its dismissal alone drives what follows.
        loadingOverlay.show(getWindow().getDecorView(), new Runnable() {
            @Override
            public void run() {

            }
        }, true, true);
    }

    //完成登陆
    private void finishLogin() {
        //登录成功
        if (userInfo != null) {
            // The user is made current, logged and saved even after back was pressed; only the
            // listener step below checks loginCancelled. Without user info, dismissing the overlay
            // does nothing.
            PaySdkManager.getInstance().setCurrentUser(userInfo);
            StatisticsUtil.logLoginRemoval(userInfo);

            //更新数据库保存的用户信息
            AccountManager.getInstance(getActivity()).saveUser(userInfo);

            //回调接口
            if (!loginCancelled && sdkListener != null) {

                //关闭登录页面
                LoginOneKeyActivity.finishAll();
                //启动相关服务
                PaySdkManager.getInstance().startServices();

                sdkListener.onLoginSuccess(userInfo.getUserId(), userInfo.getToken());
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag stops a later overlay dismissal from reporting success after cancel was
        // reported.
        loginCancelled = true;
        if (sdkListener != null) {
            sdkListener.onLoginCancel();
        }
    }

    /**
     * Both base hooks return null because this screen sets its own content view in onCreate.
     */
    @Override
    public String getAnfanTitle() {
        return null;
    }

    @Override
    public View onCreateView() {
        return null;
    }
}
