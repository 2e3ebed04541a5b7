/*
 * Logs in again with a token saved earlier: the intent supplies the username to display and the
 * token to send. A successful tokenLogin makes the parsed user current, saves it, starts the SDK
 * services, reports onLoginSuccess and closes the screen. The other-account link opens one-key
 * registration instead. Pressing back reports onLoginCancel to the SDK listener.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.database.AccountManager;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.response.ResponseHandler;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.MessageUtil;
import com.zenvono.pay.utils.StatisticsUtil;

/**
 * 用保存的 token 重新登录: 显示账号, 登录按钮以 token 登录; 也可一键注册另一个账号
 */
public class LoginUseTokenActivity extends BaseActivity {

    private TextView accountText;
    private Button loginButton;
    private TextView otherAccountText;
    private String token;

    @Override
    public String getAnfanTitle() {
        return getString("af_token_login_title");
    }

    @Override
    public View onCreateView() {
        return inflateViewByXML("activity_login_token");
    }

    @Override
    protected void bindListener() {
        accountText = (TextView) findViewByName("tv_token_account");
        loginButton = (Button) findViewByName("btn_token_login");
        otherAccountText = (TextView) findViewByName("tv_other_account");
        accountText.setText(getIntent().getStringExtra("username"));
        // Sent unchanged to tokenLogin; the screen neither checks nor refreshes it.
        token = getIntent().getStringExtra("token");
        loginButton.setOnClickListener(this);
        otherAccountText.setOnClickListener(this);
    }

    @Override
    protected void onMyClick(View v) {
        if (v == loginButton) {
            login();
        } else if (v == otherAccountText) {
            startActivity(new Intent(this, LoginOneKeyActivity.class));
        }
    }

    private void login() {
        // Disabled during the request to block repeat logins; only the failure path enables it
        // again, since success closes the screen.
        loginButton.setEnabled(false);
        ApiClient.getInstance().tokenLogin(this, token, new ResponseHandler(this) {
            @Override
            public void beginOnNetWork() {
                LogUtil.e(TAG, "tokenLogin---beginOnNetWork");
            }

            @Override
            public void succeedOnResponse(int errorCode, String response) {
                // Same rule as registration: code 1 with an unparsable user uses the generic
                // login-failed text, and any other code shows the server's response.
                UserInfo user = errorCode == 1 ? UserInfo.parse(response) : null;
                if (user == null) {
                    failedOnError(errorCode, errorCode == 1 ? getString("af_login_failed") : response);
                    return;
                }
                // 与 PaySdkManager 的 token 自动登录成功时相同
                PaySdkManager.getInstance().setCurrentUser(user);
                StatisticsUtil.logLoginRemoval(user);
                AccountManager.getInstance(getActivity()).saveUser(user);
                // Services start only after the user is set as current and saved.
                PaySdkManager.getInstance().startServices();
                StatisticsUtil.logAccountEvent(user);
                PaySdkManager.getInstance().getListener().onLoginSuccess(user.getUserId(), user.getToken());
                finish();
            }

            @Override
            public void failedOnError(int errorCode, String errorString) {
                LogUtil.e(TAG, "tokenLogin---failed code:" + errorCode + ";msg:" + errorString);
                if (activityIsAvailable()) {
                    loginButton.setEnabled(true);
                    MessageUtil.showToast(getActivity(), TextUtils.isEmpty(errorString) ? getString("af_login_failed") : errorString);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling finishes the screen, so leaving here counts as a
        // cancelled login.
        PaySdkManager.getInstance().getListener().onLoginCancel();
    }
}
