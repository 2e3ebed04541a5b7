/*
 * One-key registration: a tap generates a random 8-character password and asks the server to
 * create an account with it. On success the password is kept in the static defaultPassword, and
 * the new user is handed to VisitorLoginActivity. The register button is disabled while the
 * request runs and is enabled again on either outcome if the activity is still usable.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.response.ResponseHandler;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.MessageUtil;
import com.zenvono.pay.utils.StatisticsUtil;

import java.security.SecureRandom;

/**
 * 一键注册: 服务器生成账号名, 密码为本次生成的 defaultPassword; 成功后由 VisitorLoginActivity 显示账号并进入游戏。
 * 登录完成时 VisitorLoginActivity 调用 finishAll()(继承自 BaseActivity) 关闭登录页面。
 */
public class LoginOneKeyActivity extends BaseActivity {

    /** 最近一次一键注册的密码, VisitorLoginActivity 显示给玩家 */
    public static String defaultPassword = "";

    /**
     * 23 lowercase letters (no i, l or o) and the digits 2 to 9, so a generated password has no
     * characters that are easy to confuse.
     */
    private static final String PASSWORD_CHARS = "abcdefghjkmnpqrstuvwxyz23456789";

    private Button registerButton;

    @Override
    public String getAnfanTitle() {
        return getString("af_one_key_title");
    }

    @Override
    public View onCreateView() {
        return inflateViewByXML("activity_login_one_key");
    }

    @Override
    protected void bindListener() {
        registerButton = (Button) findViewByName("btn_one_key_register");
        registerButton.setOnClickListener(this);
    }

    @Override
    protected void onMyClick(View v) {
        if (v == registerButton) {
            register();
        }
    }

    /**
     * Picks 8 characters independently and uniformly from the 31-character set using SecureRandom,
     * giving 31^8 possible passwords.
     */
    private static String newPassword() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
        }
        return sb.toString();
    }

    private void register() {
        final String password = newPassword();
        // Disabling the button stops a second tap from sending another registration while this one
        // is pending.
        registerButton.setEnabled(false);
        ApiClient.getInstance().oneKeyRegister(this, password, new ResponseHandler(this) {
            @Override
            public void beginOnNetWork() {
                LogUtil.e(TAG, "oneKeyRegister---beginOnNetWork");
            }

            @Override
            public void succeedOnResponse(int errorCode, String response) {
                // A user is parsed only when the code is 1. A code of 1 that does not parse shows
                // the generic failure text, while any other code uses the server's response text
                // as the message.
                UserInfo user = errorCode == 1 ? UserInfo.parse(response) : null;
                if (user == null) {
                    failedOnError(errorCode, errorCode == 1 ? getString("af_register_failed") : response);
                    return;
                }
                // The password is stored only after the server accepted it, so
                // VisitorLoginActivity shows the password of the account just created.
                defaultPassword = password;
                StatisticsUtil.logOneKeyRegister(user);
                if (activityIsAvailable()) {
                    registerButton.setEnabled(true);
                    Intent intent = new Intent(getActivity(), VisitorLoginActivity.class);
                    intent.putExtra("user_info", user);
                    startActivity(intent);
                }
            }

            @Override
            public void failedOnError(int errorCode, String errorString) {
                LogUtil.e(TAG, "oneKeyRegister---failed code:" + errorCode + ";msg:" + errorString);
                if (activityIsAvailable()) {
                    registerButton.setEnabled(true);
                    MessageUtil.showToast(getActivity(), TextUtils.isEmpty(errorString) ? getString("af_register_failed") : errorString);
                }
            }
        });
    }
}
