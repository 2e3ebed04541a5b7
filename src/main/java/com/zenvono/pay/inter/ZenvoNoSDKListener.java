/*
 * Callbacks through which the SDK reports to the game the outcome of init, login, account switch,
 * logout, binding, real-name and payment. Failures carry a message string.
 */
package com.zenvono.pay.inter;

/**
 * SDK 回调: 初始化、登录、账号、实名与支付的结果
 */
public interface ZenvoNoSDKListener {

    void onInitSuccess();

    void onInitFailure(String msg);

    void onLoginSuccess(String userId, String token);

    void onLoginFailure(String msg);

    void onLoginCancel();

    void onChangeUser();

    void onLogout();

    void onBindAccountSuccess(String msg);

    void onRealNameRegister(String msg);

    void onPaySuccess(String orderId, String orderInfo);

    void onPayFailure(String msg);

    void onPayCancel();

    void onPayUnderway(String from);
}
