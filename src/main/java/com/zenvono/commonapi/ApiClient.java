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
        UserInfo user = PaySdkManager.getInstance().getCurrentUser();
        return user == null || user.getToken() == null ? "" : user.getToken();
    }

    public void touristLogin(Context context, String username, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        ApiRequest.post(context, "api/user/tourist_login", params, callback);
    }

    public void tokenLogin(Context context, String token, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("login_token", token);
        ApiRequest.post(context, "api/user/token_login", params, callback);
    }

    public void createOrder(Context context, OrderInfo orderInfo, Map<String, String> extension, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        if (extension != null) {
            params.putAll(extension);
        }
        params.put("cp_order_id", orderInfo.getOrderId());
        params.put("product_id", orderInfo.getProductId());
        ApiRequest.post(context, "api/pay/create_order", params, callback);
    }

    public void fetchPayMethods(Context context, RequestCallback callback) {
        ApiRequest.post(context, "api/pay/methods", null, callback);
    }

    public void fetchBindStatus(Context context, RequestCallback callback) {
        ApiRequest.post(context, "api/user/bind_status", null, callback);
    }

    public void getNotices(Context context, RequestCallback callback) {
        ApiRequest.post(context, "api/notice/list", null, callback);
    }

    public void getShareInviteList(Context context, String roleId, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("role_id", roleId);
        ApiRequest.post(context, "api/share/invite_list", params, callback);
    }

    public void getFirePushKey(Context context, String pushToken, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("push_token", pushToken);
        ApiRequest.post(context, "api/push/key", params, callback);
    }

    public void requestAdConfig(Context context, RequestCallback callback) {
        ApiRequest.post(context, "api/ad/config", null, callback);
    }

    /** SDK 开关、邀请链接、定时与心跳周期和更新信息; 带上游戏的版本号以便服务器判断是否需要更新 */
    public void getSdkConfig(Context context, int versionCode, String versionName, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("version_code", String.valueOf(versionCode));
        params.put("version_name", versionName == null ? "" : versionName);
        params.put("sdk_version", PaySdkManager.getInstance().getSdkVersion());
        ApiRequest.post(context, "api/sdk/config", params, callback);
    }

    public void oneKeyRegister(Context context, String password, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("password", password);
        ApiRequest.post(context, "api/user/one_key_register", params, callback);
    }

    /** 用选中的支付方式支付订单, 服务器按订单是否已付款回答 */
    public void payOrder(Context context, String orderId, int payType, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("pay_type", String.valueOf(payType));
        ApiRequest.post(context, "api/pay/pay_order", params, callback);
    }

    /** Google Play 购买凭证交给服务器校验 */
    public void verifyPurchase(Context context, String orderId, String productId, String purchaseToken, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("product_id", productId);
        params.put("purchase_token", purchaseToken);
        ApiRequest.post(context, "api/pay/verify_purchase", params, callback);
    }

    /** 当前用户的代金券 */
    public void fetchTickets(Context context, RequestCallback callback) {
        ApiRequest.post(context, "api/pay/tickets", null, callback);
    }

    /** 充值下单: 金额与代金券(可为空), 回答与 createOrder 相同 */
    public void createRechargeOrder(Context context, OrderInfo orderInfo, String ticketId, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("cp_order_id", orderInfo.getOrderId());
        params.put("amount", orderInfo.getPayAmount());
        params.put("ticket_id", ticketId == null ? "" : ticketId);
        ApiRequest.post(context, "api/pay/recharge_order", params, callback);
    }

    /** 当前用户的站内消息, 带已读标记 */
    public void getMessages(Context context, RequestCallback callback) {
        ApiRequest.post(context, "api/message/list", null, callback);
    }

    /** 把一条消息标为已读 */
    public void readMessage(Context context, String messageId, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("message_id", messageId);
        ApiRequest.post(context, "api/message/read", params, callback);
    }

    /** 当前用户的充值记录 */
    public void getPayRecords(Context context, RequestCallback callback) {
        ApiRequest.post(context, "api/pay/records", null, callback);
    }

    /** 礼包列表, 已领取的带兑换码 */
    public void getGifts(Context context, RequestCallback callback) {
        ApiRequest.post(context, "api/gift/list", null, callback);
    }

    /** 领取礼包兑换码 */
    public void getGiftCode(Context context, String giftId, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("gift_id", giftId);
        ApiRequest.post(context, "api/gift/get_code", params, callback);
    }

    /** 向邮箱发送验证码 */
    public void sendEmailCode(Context context, String email, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        ApiRequest.post(context, "api/user/send_email_code", params, callback);
    }

    /** 用验证码绑定邮箱 */
    public void bindEmail(Context context, String email, String code, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("code", code);
        ApiRequest.post(context, "api/user/bind_email", params, callback);
    }

    /** 客服联系方式 */
    public void getSupportInfo(Context context, RequestCallback callback) {
        ApiRequest.post(context, "api/support/info", null, callback);
    }

    /** 当前用户绑定Google账号 */
    public void bindGoogle(Context context, String googleId, String email, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("google_id", googleId);
        params.put("email", email == null ? "" : email);
        ApiRequest.post(context, "api/user/google_bind", params, callback);
    }

    public void bindFacebook(Context context, String facebookId, String accessToken, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("facebook_id", facebookId);
        params.put("access_token", accessToken);
        ApiRequest.post(context, "api/user/facebook_bind", params, callback);
    }

    public void verifyRealName(Context context, String realName, String idNumber, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("real_name", realName);
        params.put("id_number", idNumber);
        ApiRequest.post(context, "api/user/real_name", params, callback);
    }
}
