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
        Map<String, String> params = new HashMap<>(extension);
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
}
