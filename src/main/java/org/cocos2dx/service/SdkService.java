/*
 * Routes calls from the game's script side into the SDK and sends SDK results back as JavaScript
 * strings run through jsbhelper. initWithActivity must run first: it stores the activity that
 * every later SDK call receives, and it registers one listener. That listener's login, change-user
 * and bind callbacks emit cbLogin, cbLogout or cbFbBingSuccess events, while its payment callbacks
 * only log. doPay and doSubmit record a server id and a user or role id, and the static bingPost
 * form-posts that pair to a configured server URL and returns the response body.
 */
package org.cocos2dx.service;

import android.util.Log;

import com.zenvono.commonapi.device.ConfigStore;
import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

import org.cocos2dx.javascript.App;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.jsbhelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the game's JS layer and ZenvoNoSDK. State is kept in static fields, so every instance
 * shares the same activity, sid and uid. The sid/uid pair is overwritten by both doPay and
 * doSubmit and is read later by bingPost.
 */
public class SdkService {
    /*登陆相关*/
    private static SdkService instance = null;
    /**
     * Stays null until initWithActivity runs, and every SDK call below passes it on, so those
     * calls need init to have happened first.
     */
    private static AppActivity activity = null;
    /*结束登陆相关*/

    private static final String TAG = "SdkService";
    /**
     * An instance field, but getInstance hands out one shared object, so the flag it reads is the
     * one the init callback sets.
     */
    private boolean isInit = false;
    /**
     * Empty until doPay or doSubmit runs; whichever of the two ran last decides what bingPost
     * sends.
     */
    private static String sid="";
    private static String uid="";


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SdkService getInstance() {

        if (instance == null) {
            instance = new SdkService();
        }
        return instance;
    }

    /**
     * 初始化Activity
     * @param selfActivity
     */
    public void initWithActivity(AppActivity selfActivity) {
        // Stored before sdkInit so the listener callbacks, which reference the static activity,
        // find it set.
        activity = selfActivity;
        ZenvoNoSDK.sdkInit(activity, new ZenvoNoSDKListener() {
            /**
             * 初始化成功
             */
            @Override
            public void onInitSuccess() {
                //初始化成功的回调
                Log.e(TAG, "初始化成功");
                // Only this callback sets the flag; onInitFailure leaves it false, so isIsSdkInit
                // keeps reporting false after a failed init.
                isInit = true;
            }

            /**
             * 初始化失败
             * reason:失败原因
             */
            @Override
            public void onInitFailure(String reason) {
                //初始化失败时的回调
                Log.e(TAG, "初始化失败：" + reason);
            }

            /**
             * 登录成功
             * openId表示用户ID,token表示用户登录凭证
             */
            @Override
            public void onLoginSuccess(String openId, String token) {
                //登录成功时的回调，将openId和token传给JS
                Log.e(TAG, "用户登陆成功:openId=" + openId);
                // The JSON text is pasted straight in as the emit argument, e.g. openId "42" and
                // token "t" give
                // jsbHelper.event.emit('cbLogin',{"state":"1","uid":"42","token":"t"}); if
                // building it throws, the trace is printed and JS gets no event.
                try {
                    JSONObject json = new JSONObject();
                    json.put("state","1");
                    json.put("uid",openId);
                    json.put("token",token);
                    String jsStr = "jsbHelper.event.emit('cbLogin',"+json.toString()+");";
                    jsbhelper.eval(activity, jsStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            /**
             * 登录失败
             */
            @Override
            public void onLoginFailure(String reason) {
                //登录失败时的回调
                Log.e(TAG, "登录失败:" + reason);
                try {
                    JSONObject json = new JSONObject();
                    // A failure carries only state "0", with no uid or token, so the JS cbLogin
                    // handler has to branch on state.
                    json.put("state","0");
                    String jsStr = "jsbHelper.event.emit('cbLogin',"+json.toString()+");";
                    jsbhelper.eval(activity, jsStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            /**
             * 登录取消
             */
            @Override
            public void onLoginCancel() {
                // A cancelled login is only logged; JS receives no cbLogin event for it.
                Log.e(TAG, "登录取消");
            }

            /**
             * 切换账号，未登录时通知JS登出
             */
            @Override
            public void onChangeUser() {
                //切换账号的回调
                if (!ZenvoNoSDK.isLogin()) {
                    // cbLogout is emitted only when the SDK reports no logged-in user; a switch
                    // that leaves a user logged in sends JS nothing here.
                    Log.e(TAG, "切换账号登出");
                    try {
                        JSONObject json = new JSONObject();
                        json.put("state","1");
                        String jsStr = "jsbHelper.event.emit('cbLogout',"+json.toString()+");";
                        Log.d("JSB", jsStr);
                        jsbhelper.eval(activity, jsStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            /**
             * 账号登出
             */
            @Override
            public void onLogout() {
                //当前账号登出的回调，直接退出游戏
                activity.finish();
                // The process ends right after finish(), so JS is not told about the logout and
                // nothing queued after this callback runs.
                System.exit(0);
            }

            /**
             * 账号绑定成功回调
             * 透传的账号ID
             */
            @Override
            public void onBindAccountSuccess(String result) {
                // The result string is ignored; JS receives only state "1".
                Log.e(TAG,"账号绑定成功");
                try {
                    JSONObject json = new JSONObject();
                    json.put("state","1");
                    String jsStr = "jsbHelper.event.emit('cbFbBingSuccess',"+json.toString()+");";
                    Log.d("JSB", jsStr);
                    jsbhelper.eval(activity, jsStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            /**
             * 支付成功
             * sdkOrderId表示订单号
             */
            @Override
            public void onPaySuccess(String sdkOrderId,String extra) {
                //充值成功回调
                Log.e(TAG, "支付成功：sdkOrderId=" + sdkOrderId);
            }

            /**
             * 支付失败
             */
            @Override
            public void onPayFailure(String sdkOrderId) {
                //充值失败回调
                Log.e(TAG, "支付失败:sdkOrderId=" + sdkOrderId);
            }

            /**
             * 支付取消
             */
            @Override
            public void onPayCancel() {
                //充值取消回调
                Log.e(TAG, "放弃支付");
            }

            /**
             * 支付进行中
             * sdkOrderId表示订单号
             */
            @Override
            public void onPayUnderway(String sdkOrderId) {
                //充值进行中
                Log.e(TAG, "支付进行中");
            }

            /**
             * 未实现 暂不处理
             */
            @Override
            public void onRealNameRegister(String result) {

            }


        });

        // Runs right after sdkInit returns, so it can run before the init callback has arrived.
        LogUtil.e(TAG, "sdk-version:" + ZenvoNoSDK.getSdkVersion());
    }

    //直接返回当前是否已经完成初始化的标记，现在初始化为全异步，有initWithActivity的回调就等于初始化完成了
    public boolean isIsSdkInit() {
        // Reads the flag set only in onInitSuccess.
        return isInit;
    }

    //application中的调用暂不处理
    public void initWithApplication(App app) {
        // Only logs; no SDK call is made from the application stage.
        Log.e(TAG, "应用初始化");
    }

    /**
     * 发起登陆
     */
    public void doLogin() {
        Log.e(TAG, "发起登录");
        // The outcome comes back through onLoginSuccess or onLoginFailure in the listener, not as
        // a return value.
        ZenvoNoSDK.Login(activity);
    }

    /**
     * 发起切线登陆
     */
    public void doSwitchLogin() {
        Log.e(TAG, "发起切换登录");
        // As with doLogin, any result arrives through the listener callbacks.
        ZenvoNoSDK.goClickLogin(activity);
    }

    /**
     * 回登出
     */
    public void doLogout() {
        Log.e(TAG, "切换登出");
        // Any result of the account change arrives through the listener registered at init, not
        // through this method.
        ZenvoNoSDK.changeAccount(activity);
    }

    /**
     * 发起支付
     */
    public void doPay(JSONObject prms) {
        // prms must be non-null, since toString is called on it before anything else.
        Log.e(TAG, "发起支付 prms=" + prms.toString());
        // optString yields "" for a missing key, so a request without serverId or uid blanks out
        // values doSubmit stored earlier.
        sid=prms.optString("serverId");
        uid=prms.optString("uid");
        Log.e(TAG, "pay fun sid  uid--=="+sid+"  "+uid);
        OrderInfo orderInfo = new OrderInfo();
        // callBackInfo becomes the order id and proid the product id; missing keys become empty
        // strings.
        orderInfo.setOrderId(prms.optString("callBackInfo"));
        orderInfo.setProductId(prms.optString("proid"));
        // The payment outcome reaches only the logging callbacks; JS is not notified by this
        // class.
        ZenvoNoSDK.pay(activity, orderInfo);
    }

    /**
     * 上报角色数据，key为loginGameRole、createrole或playerLvup，val为角色信息的JSON字符串
     */
    public void doSubmit(JSONObject prms) {
        Log.e(TAG, "setDataDict: "+prms.toString());
        try {
            // val is a JSON string nested inside prms; if it is missing, optString gives "" and
            // the constructor throws, the catch prints the trace, and sid and uid keep their old
            // values.
            JSONObject jsonObject = new JSONObject(prms.optString("val"));
            if("loginGameRole".equals(prms.optString("key"))) {
                // getString and getInt throw on a missing field, which also skips the sid and uid
                // update further down.
                ZenvoNoSDK.setRoleData(activity,jsonObject.getString("roleId"), jsonObject.getString("roleName"), jsonObject.getInt("roleLevel"), jsonObject.getString("zoneId"), jsonObject.getString("zoneName"));
            }else if("createrole".equals(prms.optString("key")))
            {
            }else if("playerLvup".equals(prms.optString("key")))
            {
                // The opt variants are used here, so a missing level is sent as 0 and a missing
                // name as "".
                ZenvoNoSDK.roleUpgrade(activity,jsonObject.optInt("roleLevel"),jsonObject.optString("roleName"));
            }
            // Runs for every key, including createrole and unknown keys, whenever val has zoneId
            // and roleId; e.g. key "createrole" with val {"zoneId":"3","roleId":"77"} reports
            // nothing to the SDK but sets sid to "3" and uid to "77".
            sid= jsonObject.getString("zoneId");
            uid= jsonObject.getString("roleId");
            Log.e(TAG, "doSubmit sid  uid-=="+sid+"  "+uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 打开用户中心
     */
    public void showUserCenter() {
        Log.e(TAG, "打开用户中心");
        // Opens the SDK's own screen; nothing is returned or sent to JS from here.
        ZenvoNoSDK.showUserCenter(activity);
    }

    /**
     * 绑定FB
     */
    public void fbBind() {
        Log.e(TAG, "绑定fb");
        // A successful bind comes back through onBindAccountSuccess, which emits cbFbBingSuccess
        // to JS.
        ZenvoNoSDK.showBindAccount(activity);
    }

    /**
     * 打开客服
     */
    public void kefu() {
        Log.e(TAG, "客服");
        // Opens the SDK's support screen; no result is passed back.
        ZenvoNoSDK.showKefuSupport(activity);
    }

    /**
     * 游戏回退
     */
    public void doBcak() {
        // Makes the same SDK call as doExit, so the two methods behave alike.
        ZenvoNoSDK.Logout(activity);
    }

    /**
     * 游戏退出
     */
    public void doExit(){
        // Same call as doBcak.
        ZenvoNoSDK.Logout(activity);
    }

    /**
     * CpEvent 打点
     */
    public void setCpEvent(JSONObject prms) {
        Log.e(TAG, "CpEvent:" + prms.toString());
        // Only keys C1 through C66 are forwarded, each passing its own key string unchanged; e.g.
        // "C7" sends "C7", while "c7", "C67" or a missing key ("" from optString) reaches the
        // default branch and is dropped.
        switch (prms.optString("key")) {
            case "C1":
                ZenvoNoSDK.CPEvent("C1");
                break;
            case "C2":
                ZenvoNoSDK.CPEvent("C2");
                break;
            case "C3":
                ZenvoNoSDK.CPEvent("C3");
                break;
            case "C4":
                ZenvoNoSDK.CPEvent("C4");
                break;
            case "C5":
                ZenvoNoSDK.CPEvent("C5");
                break;
            case "C6":
                ZenvoNoSDK.CPEvent("C6");
                break;
            case "C7":
                ZenvoNoSDK.CPEvent("C7");
                break;
            case "C8":
                ZenvoNoSDK.CPEvent("C8");
                break;
            case "C9":
                ZenvoNoSDK.CPEvent("C9");
                break;
            case "C10":
                ZenvoNoSDK.CPEvent("C10");
                break;
            case "C11":
                ZenvoNoSDK.CPEvent("C11");
                break;
            case "C12":
                ZenvoNoSDK.CPEvent("C12");
                break;
            case "C13":
                ZenvoNoSDK.CPEvent("C13");
                break;
            case "C14":
                ZenvoNoSDK.CPEvent("C14");
                break;
            case "C15":
                ZenvoNoSDK.CPEvent("C15");
                break;
            case "C16":
                ZenvoNoSDK.CPEvent("C16");
                break;
            case "C17":
                ZenvoNoSDK.CPEvent("C17");
                break;
            case "C18":
                ZenvoNoSDK.CPEvent("C18");
                break;
            case "C19":
                ZenvoNoSDK.CPEvent("C19");
                break;
            case "C20":
                ZenvoNoSDK.CPEvent("C20");
                break;
            case "C21":
                ZenvoNoSDK.CPEvent("C21");
                break;
            case "C22":
                ZenvoNoSDK.CPEvent("C22");
                break;
            case "C23":
                ZenvoNoSDK.CPEvent("C23");
                break;
            case "C24":
                ZenvoNoSDK.CPEvent("C24");
                break;
            case "C25":
                ZenvoNoSDK.CPEvent("C25");
                break;
            case "C26":
                ZenvoNoSDK.CPEvent("C26");
                break;
            case "C27":
                ZenvoNoSDK.CPEvent("C27");
                break;
            case "C28":
                ZenvoNoSDK.CPEvent("C28");
                break;
            case "C29":
                ZenvoNoSDK.CPEvent("C29");
                break;
            case "C30":
                ZenvoNoSDK.CPEvent("C30");
                break;
            case "C31":
                ZenvoNoSDK.CPEvent("C31");
                break;
            case "C32":
                ZenvoNoSDK.CPEvent("C32");
                break;
            case "C33":
                ZenvoNoSDK.CPEvent("C33");
                break;
            case "C34":
                ZenvoNoSDK.CPEvent("C34");
                break;
            case "C35":
                ZenvoNoSDK.CPEvent("C35");
                break;
            case "C36":
                ZenvoNoSDK.CPEvent("C36");
                break;
            case "C37":
                ZenvoNoSDK.CPEvent("C37");
                break;
            case "C38":
                ZenvoNoSDK.CPEvent("C38");
                break;
            case "C39":
                ZenvoNoSDK.CPEvent("C39");
                break;
            case "C40":
                ZenvoNoSDK.CPEvent("C40");
                break;
            case "C41":
                ZenvoNoSDK.CPEvent("C41");
                break;
            case "C42":
                ZenvoNoSDK.CPEvent("C42");
                break;
            case "C43":
                ZenvoNoSDK.CPEvent("C43");
                break;
            case "C44":
                ZenvoNoSDK.CPEvent("C44");
                break;
            case "C45":
                ZenvoNoSDK.CPEvent("C45");
                break;
            case "C46":
                ZenvoNoSDK.CPEvent("C46");
                break;
            case "C47":
                ZenvoNoSDK.CPEvent("C47");
                break;
            case "C48":
                ZenvoNoSDK.CPEvent("C48");
                break;
            case "C49":
                ZenvoNoSDK.CPEvent("C49");
                break;
            case "C50":
                ZenvoNoSDK.CPEvent("C50");
                break;
            case "C51":
                ZenvoNoSDK.CPEvent("C51");
                break;
            case "C52":
                ZenvoNoSDK.CPEvent("C52");
                break;
            case "C53":
                ZenvoNoSDK.CPEvent("C53");
                break;
            case "C54":
                ZenvoNoSDK.CPEvent("C54");
                break;
            case "C55":
                ZenvoNoSDK.CPEvent("C55");
                break;
            case "C56":
                ZenvoNoSDK.CPEvent("C56");
                break;
            case "C57":
                ZenvoNoSDK.CPEvent("C57");
                break;
            case "C58":
                ZenvoNoSDK.CPEvent("C58");
                break;
            case "C59":
                ZenvoNoSDK.CPEvent("C59");
                break;
            case "C60":
                ZenvoNoSDK.CPEvent("C60");
                break;
            case "C61":
                ZenvoNoSDK.CPEvent("C61");
                break;
            case "C62":
                ZenvoNoSDK.CPEvent("C62");
                break;
            case "C63":
                ZenvoNoSDK.CPEvent("C63");
                break;
            case "C64":
                ZenvoNoSDK.CPEvent("C64");
                break;
            case "C65":
                ZenvoNoSDK.CPEvent("C65");
                break;
            case "C66":
                ZenvoNoSDK.CPEvent("C66");
                break;
            // Unknown keys are ignored without logging beyond the line above.
            default:
                break;
        }
    }

    /**
     * FB绑定时发送服务器
     */
    public static String bingPost() {
        try {
            // The stored server_url has the path appended directly, so it must end with a slash;
            // this method does blocking network I/O, and Android rejects that on the main thread,
            // so callers must run it on a worker thread.
            URL url = new URL(ConfigStore.getValue("server_url") + "api/?app=sdk.facebook_bangding");//创建URL对象
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();//创建HttpURLConnection对象
            // 5000 ms bounds only the connection step.
            conn.setConnectTimeout(5000);//设置连接超时
            conn.setRequestMethod("POST");//设置请求方式
            // Both values are form-encoded, e.g. sid "3" and uid "a b" give "sid=3&uid=a+b"; with
            // nothing stored yet this sends "sid=&uid=".
            String params = "sid=" + URLEncoder.encode(sid, "UTF-8") + "&uid=" + URLEncoder.encode(uid, "UTF-8");
            Log.e(TAG, "send php-- ==" + params);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", "" + params.length());
            // Needed before getOutputStream so the connection accepts a request body.
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(params.getBytes());
            os.close();
            // Sends the request and blocks until the status line arrives.
            int resultCode = conn.getResponseCode();//响应码
            // Only status 200 reads the body; any other status returns null, the same value as a
            // thrown exception, so callers cannot tell the two apart.
            if (resultCode == HttpURLConnection.HTTP_OK) {
                //网络请求成功，读取返回的结果
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The body is gathered in 1024-byte chunks until read returns -1 and is decoded
                // only after the full read, so UTF-8 characters split across chunks stay intact.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                return out.toString("UTF-8");
            } else {
                // Releases the connection on a non-200 status before returning null.
                conn.disconnect();
                return null;//网络请求失败
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when one of the exceptions above was caught and printed.
        return null;
    }
}
