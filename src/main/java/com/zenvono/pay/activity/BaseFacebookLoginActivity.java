/*
 * Lets a subclass bind a Facebook account to the current user. bindFacebook registers a login
 * callback, then starts a Facebook login that asks for public_profile and email; on success the
 * token's user id and token are sent to the server for binding. The login result comes back
 * through onActivityResult, which must pass it on to the CallbackManager or none of the callbacks
 * will run. When the server accepts the bind, the caller's BindCallback runs and the SDK listener
 * receives the Facebook user id.
 */
package com.zenvono.pay.activity;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.response.ResponseHandler;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.MessageUtil;
import com.zenvono.pay.view.LoadingDialog;

import java.util.Arrays;

/**
 * 带 Facebook 账号绑定的页面基类：Facebook 登录后把账号绑定到当前用户。
 */
public abstract class BaseFacebookLoginActivity extends BaseActivity {

    /**
     * 绑定成功回调
     */
    public interface BindCallback {
        void onBindSuccess();
    }

    private CallbackManager callbackManager;
    private LoadingDialog bindLoading;

    /**
     * Facebook 登录，然后请求服务器绑定
     */
    protected void bindFacebook(final BindCallback callback) {
        // A new manager is made on each call; the field keeps the latest one so that
        // onActivityResult can pass results to it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LogUtil.e(getTag(), "facebook登录成功");
                requestBind(loginResult.getAccessToken(), callback);
            }

            @Override
            public void onCancel() {
                MessageUtil.showToast(getActivity(), getString("af_fb_login_cancel"));
            }

            @Override
            public void onError(FacebookException error) {
                LogUtil.e(getTag(), "facebook登录失败：" + error.getMessage());
                MessageUtil.showToast(getActivity(), getString("af_fb_login_failed"));
            }
        });
        // Login opens another screen, and its result returns through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    private void requestBind(final AccessToken accessToken, final BindCallback callback) {
        // A separate dialog is made for each bind request; the base class's onDestroy does not
        // dismiss it, because that only closes the page's own loading dialog.
        bindLoading = new LoadingDialog(this);
        bindLoading.setLoadingText(getString("af_binding"));
        bindLoading.setCanceledOnTouchOutside(false);
        ApiClient.getInstance().bindFacebook(this, accessToken.getUserId(), accessToken.getToken(),
                new ResponseHandler(this) {
                    @Override
                    public void beginOnNetWork() {
                        bindLoading.show();
                    }

                    @Override
                    public void succeedOnResponse(int status, String msg) {
                        // The dialog is dismissed first, whatever the outcome.
                        bindLoading.dismiss();
                        // Statuses other than 1 show the server's msg and do not call the
                        // callback.
                        if (status != 1) {
                            MessageUtil.showToast(getActivity(), msg);
                            return;
                        }
                        MessageUtil.showToast(getActivity(), getString("af_bind_success"));
                        // The caller's callback runs before the SDK listener is told about the
                        // bind.
                        callback.onBindSuccess();
                        // 透传绑定的 Facebook 账号ID
                        PaySdkManager.getInstance().getListener().onBindAccountSuccess(accessToken.getUserId());
                    }

                    @Override
                    public void failedOnError(int status, String msg) {
                        bindLoading.dismiss();
                        LogUtil.e(getTag(), "facebook绑定失败：" + status + " " + msg);
                        MessageUtil.showToast(getActivity(), getString("af_bind_failed"));
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is null until bindFacebook has been called; until then results only go to super.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
