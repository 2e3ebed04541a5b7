/*
 * Signs in with Google and then binds that Google account to the SDK's current user on the server.
 * onCreate tries a silent sign-in first. If that fails, it opens Google's sign-in page, and
 * onActivityResult picks up the account. Both paths meet in onSignedIn, which calls bindGoogle. On
 * success the user's bound flag is set and saved locally. finishWith returns the boolean extra
 * "google_bind" and sets RESULT_OK only when binding succeeded, so every failure, including a
 * cancelled sign-in, returns RESULT_CANCELED.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.database.AccountManager;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.response.ResponseHandler;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.MessageUtil;
import com.zenvono.pay.utils.StatisticsUtil;
import com.zenvono.pay.view.LoadingDialog;

/**
 * Google 登录：先静默登录，不行再打开 Google 的登录页；然后把 Google 账号绑定到当前用户
 * （调用方的 extra "curType" 都是 "google_bind"），结果 extra "google_bind" 为是否绑定成功。
 */
public class GoogleLoginActivity extends Activity {

    private static final String TAG = "GoogleLoginActivity";
    /** 绑定 Google 账号；也是结果里是否绑定成功的 extra 名 */
    public static final String TYPE_GOOGLE_BIND = "google_bind";
    /**
     * Request code for Google's sign-in page; onActivityResult does not compare it, so any result
     * this activity receives is read as a sign-in result.
     */
    private static final int REQUEST_SIGN_IN = 9001;

    private GoogleSignInClient signInClient;
    /**
     * Shown while the bind request is in flight; onDestroy dismisses it so it does not outlive the
     * activity.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setLoadingText(PaySdkManager.getStringByName("af_binding"));
        loadingDialog.setCanceledOnTouchOutside(false);

        // Requesting email makes account.getEmail() available for the bind request.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(this, options);
        // Silent sign-in reuses an account that has already signed in without showing UI; only if
        // it fails is the user asked to choose an account.
        signInClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    onSignedIn(task.getResult());
                } else {
                    // 没有可直接使用的账号，让用户在 Google 的登录页中选择
                    startActivityForResult(signInClient.getSignInIntent(), REQUEST_SIGN_IN);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed sign-in page gives an unsuccessful task here, which ends in
        // finishWith(false).
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (task.isSuccessful()) {
            onSignedIn(task.getResult());
        } else {
            LogUtil.e(TAG, "google登录失败：" + task.getException());
            MessageUtil.showToast(this, PaySdkManager.getStringByName("af_google_login_failed"));
            finishWith(false);
        }
    }

    private void onSignedIn(GoogleSignInAccount account) {
        LogUtil.e(TAG, "google登录成功：" + account.getId());
        bindGoogle(account);
    }

    /**
     * 把 Google 账号绑定到当前用户
     */
    private void bindGoogle(final GoogleSignInAccount account) {
        // The current user is read before the request so the same object is flagged and saved when
        // the response arrives.
        final UserInfo user = PaySdkManager.getInstance().getCurrentUser();
        // Sends the Google account id and email; the server's status decides whether binding
        // succeeded.
        ApiClient.getInstance().bindGoogle(this, account.getId(), account.getEmail(), new ResponseHandler(this) {
            @Override
            public void beginOnNetWork() {
                loadingDialog.show();
            }

            @Override
            public void succeedOnResponse(int status, String msg) {
                loadingDialog.dismiss();
                // A status of 1 means bound; any other status shows the server's message and
                // reports failure.
                if (status != 1) {
                    MessageUtil.showToast(GoogleLoginActivity.this, msg);
                    finishWith(false);
                    return;
                }
                user.setGoogleBound(true);
                // Persisting the flag means the saved account also shows Google as bound.
                AccountManager.getInstance(GoogleLoginActivity.this).saveUser(user);
                StatisticsUtil.logGooglePlayBind();
                MessageUtil.showToast(GoogleLoginActivity.this, PaySdkManager.getStringByName("af_bind_success"));
                finishWith(true);
            }

            @Override
            public void failedOnError(int status, String msg) {
                loadingDialog.dismiss();
                LogUtil.e(GoogleLoginActivity.TAG, "google绑定失败：" + status + " " + msg);
                MessageUtil.showToast(GoogleLoginActivity.this, PaySdkManager.getStringByName("af_bind_failed"));
                finishWith(false);
            }
        });
    }

    /**
     * RESULT_OK and a true extra go together, so callers may check either one. For example, a
     * failed bind gives RESULT_CANCELED with google_bind=false.
     */
    private void finishWith(boolean bound) {
        Intent result = new Intent();
        result.putExtra(TYPE_GOOGLE_BIND, bound);
        setResult(bound ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        loadingDialog.dismiss();
        super.onDestroy();
    }
}
