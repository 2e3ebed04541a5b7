package com.zenvono.pay.response;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.dialog.ForcedExitDialog;
import com.zenvono.pay.dialog.RealNameDialog;
import com.zenvono.pay.utils.LogUtil;

import org.json.JSONObject;

/**
 * 网络请求回调处理器
 * Handles network response callbacks and processes server-specific response codes
 * Handles session timeout, account issues, and real-name verification requirements
 * 
 * 网络请求响应处理器
 * 处理网络请求回调并解析服务器特定的响应码
 * 处理会话超时、账户问题和实名认证要求
 */
public abstract class ResponseHandler implements RequestCallback<String> {
    
    public final String TAG = getClass().getSimpleName();
    
    /**
     * Context for displaying dialogs
     * 用于显示对话框的上下文
     */
    private Context mContext;

    /**
     * Constructor
     * 构造函数
     * 
     * @param ctx Context for dialog display 对话框显示的上下文
     */
    public ResponseHandler(Context ctx) {
        mContext = ctx;
    }
    
    /**
     * Called before network request starts
     * 在网络请求开始前调用
     */
    @Override
    public abstract void beginOnNetWork();

    /**
     * Called on request failure
     * 请求失败时调用
     * 
     * @param status Error status code 错误状态码
     * @param msg Error message 错误消息
     */
    @Override
    public abstract void failedOnError(int status, String msg);

    /**
     * Called on successful response
     * 请求成功时调用
     * 
     * @param status Response status 响应状态
     * @param msg Response message or data 响应消息或数据
     */
    public abstract void succeedOnResponse(int status, String msg);

    /**
     * Processes successful network response
     * Handles specific status codes (101, 102, 110) and routes others to success handler
     * 
     * 处理成功的网络响应
     * 处理特定状态码（101、102、110）并将其他状态码路由到成功处理器
     * 
     * @param result JSON response string JSON响应字符串
     */
    @Override
    public void succeedOnResult(String result) {
        // Everything is inside one try. A body that is not JSON, or that lacks "code", "msg" or
        // "data", lands in the catch and is reported as status 0 with the parse-error text. "data"
        // must be present even when the code does not use it, because getString throws if it is
        // missing.
        try {
            JSONObject json = new JSONObject(result);
            int code = json.getInt("code");
            String msg = json.getString("msg");
            String data = json.getString("data");
            // Codes 101, 102 and 110 always end in failedOnError and never in succeedOnResponse.
            // Each dialog is shown only while its activity is alive, but the failure callback runs
            // either way.
            if (code == 101) {
                // Account frozen
                Activity ac = PaySdkManager.getInstance().getCurrentActivity();
                ForcedExitDialog forcedExitDialog = new ForcedExitDialog(ac, PaySdkManager.getStringByName("account_freeze"));
                if (ac != null && !ac.isFinishing()) {
                    forcedExitDialog.show();
                }
                failedOnError(code, PaySdkManager.getStringByName("af_account_frost"));
            } else if (code == 102) {
                // Session timeout
                Activity ac = PaySdkManager.getInstance().getCurrentActivity();
                ForcedExitDialog forcedExitDialog;
                // The dialog prefers the server's msg and falls back to the local timeout text.
                // failedOnError still receives the raw msg, which may be empty.
                if (!TextUtils.isEmpty(msg)) {
                    forcedExitDialog = new ForcedExitDialog(ac, msg);
                } else {
                    forcedExitDialog = new ForcedExitDialog(ac, PaySdkManager.getStringByName("session_time_out"));
                }
                if (ac != null && !ac.isFinishing()) {
                    forcedExitDialog.show();
                }
                failedOnError(code, msg);
            } else if (code == 110){
                // Real-name verification required
                RealNameDialog realNameDialog = new RealNameDialog(mContext);
                // The context from the constructor must be an Activity. Any other type makes this
                // cast throw, and the catch then reports code 0 instead of 110.
                Activity activity = (Activity)mContext;
                if (activity != null && !activity.isFinishing()) {
                    realNameDialog.show();
                }
                failedOnError(code, PaySdkManager.getStringByName("pay_fail_real_name_tip"));
            }else if (code == 1) {
                succeedOnResponse(code, data);
            } else {
                succeedOnResponse(code, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            failedOnError(0, PaySdkManager.getStringByName("af_json_error"));
        }
    }

    /**
     * Compares response token with current session token
     * 
     * 将响应令牌与当前会话令牌进行比较
     * 
     * @param result JSON response string JSON响应字符串
     * @return true if token mismatch token不匹配时返回true
     * @throws Exception on JSON parsing error JSON解析错误时抛出异常
     */
    private boolean isTokenMismatch(String result) throws Exception {
        // A missing "_token" field throws here, and the exception goes to the caller. Otherwise
        // this returns true when the field differs from ApiClient's current token.
        JSONObject json = new JSONObject(result);
        String token = json.getString("_token");
        LogUtil.e(TAG, "code=102,返回的token："+token);
        return !token.equals(ApiClient.getInstance().getToken());
    }
}
