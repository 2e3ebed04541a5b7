/*
 * Maps each server endpoint to one method that names its path under server_url and lists its own
 * fields as key/value pairs. ApiRequest.post adds the common app, channel, device and token fields
 * and calls back on the main thread. ApiClient has no instance fields, so both instances send the
 * same requests. The token is read from PaySdkManager's current user each time a request is built.
 */
package com.zenvono.commonapi;

import android.content.Context;

import com.zenvono.commonapi.net.ApiRequest;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器接口: 每个请求一个方法, 公共参数由 ApiRequest 加上
 */
public class ApiClient {

    private static final ApiClient instance = new ApiClient();
    private static final ApiClient payInstance = new ApiClient();

    public static ApiClient getInstance() {
        return instance;
    }

    public static ApiClient getPayInstance() {
        return payInstance;
    }

    /** 当前用户的token, 未登录时为空串 */
    public String getToken() {
        // With no user or no token the request still carries the token field, as an empty string.
        UserInfo user = PaySdkManager.getInstance().getCurrentUser();
        return user == null || user.getToken() == null ? "" : user.getToken();
    }

    /** 参数按 键, 值, 键, 值 ... 给出 */
    private void post(Context context, String path, RequestCallback callback, String... keysAndValues) {
        // keysAndValues must have even length, or the last key throws
        // ArrayIndexOutOfBoundsException; a repeated key keeps its last value, e.g. email, e,
        // code, c gives {email=e, code=c}.
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        ApiRequest.post(context, path, params, callback);
    }

    public void touristLogin(Context context, String username, RequestCallback callback) {
        post(context, "api/user/tourist_login", callback, "username", username);
    }

    public void tokenLogin(Context context, String token, RequestCallback callback) {
        // The login token goes under login_token, apart from the common token field, which stays
        // empty until a user is logged in.
        post(context, "api/user/token_login", callback, "login_token", token);
    }

    public void createOrder(Context context, OrderInfo orderInfo, Map<String, String> extension, RequestCallback callback) {
        // Extension entries are copied first, so cp_order_id and product_id replace any extension
        // keys of the same name; extension must not be null.
        Map<String, String> params = new HashMap<>(extension);
        params.put("cp_order_id", orderInfo.getOrderId());
        params.put("product_id", orderInfo.getProductId());
        ApiRequest.post(context, "api/pay/create_order", params, callback);
    }

    public void fetchPayMethods(Context context, RequestCallback callback) {
        // This and the other argument-free endpoints send only the common fields, token included.
        post(context, "api/pay/methods", callback);
    }

    public void fetchBindStatus(Context context, RequestCallback callback) {
        post(context, "api/user/bind_status", callback);
    }

    public void getNotices(Context context, RequestCallback callback) {
        post(context, "api/notice/list", callback);
    }

    public void getShareInviteList(Context context, String roleId, RequestCallback callback) {
        post(context, "api/share/invite_list", callback, "role_id", roleId);
    }

    public void getFirePushKey(Context context, String pushToken, RequestCallback callback) {
        post(context, "api/push/key", callback, "push_token", pushToken);
    }

    public void requestAdConfig(Context context, RequestCallback callback) {
        post(context, "api/ad/config", callback);
    }

    /** SDK 开关、邀请链接、定时与心跳周期和更新信息; 带上游戏的版本号以便服务器判断是否需要更新 */
    public void getSdkConfig(Context context, int versionCode, String versionName, RequestCallback callback) {
        // Versions travel as text, so versionCode 12 becomes "12"; sdk_version is read from
        // PaySdkManager on every call.
        post(context, "api/sdk/config", callback, "version_code", String.valueOf(versionCode),
                "version_name", versionName, "sdk_version", PaySdkManager.getInstance().getSdkVersion());
    }

    public void oneKeyRegister(Context context, String password, RequestCallback callback) {
        post(context, "api/user/one_key_register", callback, "password", password);
    }

    /** 用选中的支付方式支付订单, 服务器按订单是否已付款回答 */
    public void payOrder(Context context, String orderId, int payType, RequestCallback callback) {
        // payType is sent as its decimal text, e.g. 3 as "3".
        post(context, "api/pay/pay_order", callback, "order_id", orderId, "pay_type", String.valueOf(payType));
    }

    /** Google Play 购买凭证交给服务器校验 */
    public void verifyPurchase(Context context, String orderId, String productId, String purchaseToken, RequestCallback callback) {
        post(context, "api/pay/verify_purchase", callback, "order_id", orderId, "product_id", productId,
                "purchase_token", purchaseToken);
    }

    /** 当前用户的代金券 */
    public void fetchTickets(Context context, RequestCallback callback) {
        post(context, "api/pay/tickets", callback);
    }

    /** 充值下单: 金额与代金券(可为空), 回答与 createOrder 相同 */
    public void createRechargeOrder(Context context, OrderInfo orderInfo, String ticketId, RequestCallback callback) {
        // ticketId may be null; ApiRequest sends a null value as an empty string.
        post(context, "api/pay/recharge_order", callback, "cp_order_id", orderInfo.getOrderId(),
                "amount", orderInfo.getPayAmount(), "ticket_id", ticketId);
    }

    /** 当前用户的站内消息, 带已读标记 */
    public void getMessages(Context context, RequestCallback callback) {
        post(context, "api/message/list", callback);
    }

    /** 把一条消息标为已读 */
    public void readMessage(Context context, String messageId, RequestCallback callback) {
        post(context, "api/message/read", callback, "message_id", messageId);
    }

    /** 当前用户的充值记录 */
    public void getPayRecords(Context context, RequestCallback callback) {
        post(context, "api/pay/records", callback);
    }

    /** 礼包列表, 已领取的带兑换码 */
    public void getGifts(Context context, RequestCallback callback) {
        post(context, "api/gift/list", callback);
    }

    /** 领取礼包兑换码 */
    public void getGiftCode(Context context, String giftId, RequestCallback callback) {
        post(context, "api/gift/get_code", callback, "gift_id", giftId);
    }

    /** 向邮箱发送验证码 */
    public void sendEmailCode(Context context, String email, RequestCallback callback) {
        post(context, "api/user/send_email_code", callback, "email", email);
    }

    /** 用验证码绑定邮箱 */
    public void bindEmail(Context context, String email, String code, RequestCallback callback) {
        post(context, "api/user/bind_email", callback, "email", email, "code", code);
    }

    /** 客服联系方式 */
    public void getSupportInfo(Context context, RequestCallback callback) {
        post(context, "api/support/info", callback);
    }

    /** 当前用户绑定Google账号 */
    public void bindGoogle(Context context, String googleId, String email, RequestCallback callback) {
        post(context, "api/user/google_bind", callback, "google_id", googleId, "email", email);
    }

    public void bindFacebook(Context context, String facebookId, String accessToken, RequestCallback callback) {
        post(context, "api/user/facebook_bind", callback, "facebook_id", facebookId, "access_token", accessToken);
    }

    public void verifyRealName(Context context, String realName, String idNumber, RequestCallback callback) {
        post(context, "api/user/real_name", callback, "real_name", realName, "id_number", idNumber);
    }
}
