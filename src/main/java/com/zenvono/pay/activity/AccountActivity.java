/*
 * Shows the current user's account name, id and email, and lets a user with no email bind one with
 * a six-digit code that the server sends to that address. The base class calls bindListener once
 * the layout is in place; bindListener looks up the views, routes the two buttons through
 * onMyClick, takes the current user from PaySdkManager and renders it with showAccount. sendCode
 * and bindEmail each check the input before calling ApiClient with a LoadingResponseHandler. A
 * successful bind writes the email into userInfo, saves it through AccountManager and renders the
 * page again, which hides the bind form.
 */
package com.zenvono.pay.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.database.AccountManager;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.AuthCodeTimer;
import com.zenvono.pay.utils.KeyboardUtil;
import com.zenvono.pay.utils.MessageUtil;

/**
 * 我的账号：显示当前账号；绑定邮箱（服务器向邮箱发送验证码，凭验证码绑定）
 */
public class AccountActivity extends BaseActivity {

    private static final String EMAIL_PATTERN = "^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$";

    private TextView nameText;
    private TextView uidText;
    private TextView emailText;
    private LinearLayout emailBindLayout;
    private EditText emailEdit;
    private EditText codeEdit;
    private Button codeButton;
    private Button bindButton;
    private AuthCodeTimer authCodeTimer;
    private UserInfo userInfo;

    @Override
    public String getAnfanTitle() {
        return PaySdkManager.getStringByName("af_uc_mine");
    }

    @Override
    public View onCreateView() {
        return inflateViewByXML("activity_account");
    }

    @Override
    protected void bindListener() {
        nameText = (TextView) findViewByName("tv_account_name");
        uidText = (TextView) findViewByName("tv_account_uid");
        emailText = (TextView) findViewByName("tv_account_email");
        emailBindLayout = (LinearLayout) findViewByName("ll_email_bind");
        emailEdit = (EditText) findViewByName("et_email");
        codeEdit = (EditText) findViewByName("et_email_code");
        codeButton = (Button) findViewByName("btn_email_code");
        bindButton = (Button) findViewByName("btn_email_bind");
        codeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);

        // Replaces the default af_loading text that getLoadingDialog sets when it creates the
        // dialog, so every request from this page shows the submission text.
        getLoadingDialog().setLoadingText(getString("af_submission"));

        // showAccount reads this object with no null check, so a current user must exist before
        // this page opens.
        userInfo = PaySdkManager.getInstance().getCurrentUser();
        showAccount();
    }

    private void showAccount() {
        // When the account name is empty, the user name is shown instead.
        String name = TextUtils.isEmpty(userInfo.getAccountName()) ? userInfo.getUserName() : userInfo.getAccountName();
        nameText.setText(getString("af_account_name") + name);
        uidText.setText(getString("af_account_uid") + userInfo.getUserId());
        // An empty email means no email is bound, so the bind form is shown; once an email is
        // bound the form is hidden and cannot be used again from this page.
        if (TextUtils.isEmpty(userInfo.getEmail())) {
            emailText.setText(getString("af_account_email") + getString("af_unbind"));
            emailBindLayout.setVisibility(View.VISIBLE);
        } else {
            emailText.setText(getString("af_account_email") + userInfo.getEmail());
            emailBindLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onMyClick(View v) {
        if (v == codeButton) {
            sendCode();
        } else if (v == bindButton) {
            bindEmail();
        }
    }

    /**
     * 请求服务器向邮箱发送验证码，成功后按钮倒计时
     */
    private void sendCode() {
        String email = emailEdit.getText().toString().trim();
        // The address is checked before any request, so a malformed address never reaches the
        // server.
        if (!AppUtil.matchesPattern(email, EMAIL_PATTERN)) {
            MessageUtil.showToast(this, getString("af_email_invalid"));
            return;
        }
        ApiClient.getInstance().sendEmailCode(this, email, new LoadingResponseHandler("发送邮箱验证码", "af_email_code_failed") {
            @Override
            protected void onData(String data) {
                MessageUtil.showToast(getActivity(), getString("af_email_code_sent"));
                // The timer is kept in a field so that onDestroy can cancel its countdown on
                // codeButton.
                authCodeTimer = new AuthCodeTimer(getActivity(), codeButton);
                authCodeTimer.start();
            }
        });
    }

    /**
     * 用邮箱和验证码绑定，成功后保存到当前用户
     */
    private void bindEmail() {
        final String email = emailEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        if (!AppUtil.matchesPattern(email, EMAIL_PATTERN)) {
            MessageUtil.showToast(this, getString("af_email_invalid"));
            return;
        }
        // The code is checked only after the email, so an invalid email gets its own message
        // first.
        if (!AppUtil.isSixDigitCode(code)) {
            MessageUtil.showToast(this, AppUtil.getInputCodeMessage());
            return;
        }
        // The keyboard is hidden before the request starts, so it does not cover the loading
        // dialog.
        KeyboardUtil.hideKeyboard(codeEdit);
        ApiClient.getInstance().bindEmail(this, email, code, new LoadingResponseHandler("绑定邮箱", "af_bind_failed") {
            @Override
            public void succeedOnResponse(int status, String msg) {
                // Statuses other than 1 go to the base handling, which closes the dialog, ignores
                // the answer if the page is gone, and otherwise shows the server's msg.
                if (status != 1) {
                    super.succeedOnResponse(status, msg);
                    return;
                }
                // 页面已关闭时也保存绑定的邮箱
                closeLoadingDialog();
                // onData is called directly, which skips both the base availability check and its
                // JSONException handling; this onData throws none.
                onData(msg);
            }

            @Override
            protected void onData(String data) {
                userInfo.setEmail(email);
                AccountManager.getInstance(getActivity()).saveUser(userInfo);
                // The email is saved even after the page is gone, but views are only touched while
                // the page is still available.
                if (activityIsAvailable()) {
                    MessageUtil.showToast(getActivity(), getString("af_email_bind_success"));
                    showAccount();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // This is null when no code has been sent.
        if (authCodeTimer != null) {
            authCodeTimer.cancel();
        }
        super.onDestroy();
    }
}
