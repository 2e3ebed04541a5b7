/*
 * Sends analytics events to Firebase Analytics, the Facebook AppEventsLogger and AdjustStats, and
 * relays activity lifecycle calls to the ad SDKs. init must run before any log method, because
 * both loggers are created lazily from the stored Application. Most log methods build a Bundle
 * that starts with a "time" entry, add user or order fields, and send the same event name and
 * bundle to Firebase and Facebook. They then call the matching AdjustStats method. The
 * share-invite request keeps its caller's callback in a shared static field.
 */
package com.zenvono.pay.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.ads.AdmobAds;
import com.zenvono.pay.ads.AdsManager;
import com.zenvono.pay.ads.FacebookAds;
import com.zenvono.pay.ads.IronSourceAds;
import com.zenvono.pay.database.AccountManager;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.ShareInviteBean;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.response.ResponseHandler;
import com.zenvono.stats.AdjustStats;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsUtil {
    private static FirebaseAnalytics firebaseAnalytics;
    private static Application appContext;
    private static String logTag = "StatisticaUtil";
    private static AppEventsLogger appEventsLogger;

    /**
     * Built once from appContext on first use, so init must have stored the Application before any
     * event is logged.
     */
    private static AppEventsLogger getAppEventsLogger() {
        if (appEventsLogger == null) {
            appEventsLogger = AppEventsLogger.newLogger(appContext);
        }

        return appEventsLogger;
    }

    /**
     * Same lazy pattern as the Facebook logger: the instance is created from appContext on the
     * first call and reused afterwards.
     */
    private static FirebaseAnalytics getFirebaseAnalytics() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
        }

        return firebaseAnalytics;
    }

    /**
     * Stores the Application used by both lazy getters, then activates Facebook app-event tracking
     * and initializes Adjust. Call it once, early, before any log method.
     */
    public static void init(Application app) {
        appContext = app;
        AppEventsLogger.activateApp(app);
        AdjustStats.getInstance().init(app);
    }

    /**
     * Every event bundle starts with a "time" entry. Callers add their fields on top, so a caller
     * key named "time" would overwrite this timestamp.
     */
    private static Bundle newEventBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("time", AppUtil.currentDateTime());
        return bundle;
    }

    /**
     * Sends "init_sdk" to Firebase and Facebook with the time entry and an empty "init_sdk" value.
     * Adjust is not called for this event.
     */
    public static void logInitSdk(Activity activity) {
        Bundle bundle = newEventBundle();
        bundle.putString("init_sdk", "");
        getFirebaseAnalytics().logEvent("init_sdk", bundle);

        getAppEventsLogger().logEvent("init_sdk", bundle);
    }

    // 注册/登录
    public static void logAccountEvent(@NotNull UserInfo userInfo) {
        // Login type 1 sends "a2" and calls Adjust's RegisterStats. Type 2 sends "a1" and calls
        // LoginStats. Any other type sends no event, but the ad-config request and push-token
        // fetch below still run.
        Bundle bundle = newEventBundle();
        bundle.putString("item_id", userInfo.getUserId());
        bundle.putString("item_name", userInfo.getUserName());
        if (userInfo.getLoginType() == 1) { //注册
            Log.e(logTag, "a2");
            getFirebaseAnalytics().logEvent("a2", bundle);

            getAppEventsLogger().logEvent("a2", bundle);

            AdjustStats.getInstance().RegisterStats(userInfo);
        } else if (userInfo.getLoginType() == 2) {   //登录
            Log.e(logTag, "a1");
            getAppEventsLogger().logEvent("a1", bundle);
            getFirebaseAnalytics().logEvent("a1", bundle);

            AdjustStats.getInstance().LoginStats(userInfo);
        }
        // Runs on every call, whatever the login type, so the ad configuration is requested again
        // after each account event.
        AdsManager.requestAdConfig();
        // 添加推送
        PaySdkManager.getInstance().fetchPushToken(PaySdkManager.getInstance().getCurrentActivity());
    }

    /**
     * Shared by all share-invite requests and replaced by each startShareInvite call. A response
     * to an earlier request that is still in flight is delivered to the newest callback. Every use
     * is null-checked.
     */
    static RequestCallback requestCallback;

    /**
     * An empty or null roleId fails at once through the callback, with type 0 and no network
     * request.
     */
    private static void requestShareInvite(final Activity activity, String roleId) {
        // 开始分享邀请
        if (TextUtils.isEmpty(roleId)) {
            if (null != requestCallback) {
                requestCallback.failedOnError(0, "roleId is null");
            }
            return;
        }
        ApiClient.getInstance().getShareInviteList(activity, roleId,
                new ResponseHandler(activity) {
                    @Override
                    public void succeedOnResponse(int code, String jsonString) {
                        LogUtil.e(TAG, "分享邀请：" + jsonString);
                        List<ShareInviteBean> shareInviteList = new ArrayList<>();
                        // Only response code 1 is parsed. Any other code passes the raw response
                        // text to the callback as the error description, with type 0.
                        if (code == 1) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                // "invite_list" is read before "share_url". If the list is
                                // missing, the share URL is never stored and the caller gets the
                                // JSON error message instead.
                                JSONArray jsonArray = jsonObject.getJSONArray("invite_list");
                                PaySdkManager.setShareUrl(jsonObject.getString("share_url"));
                                // An empty invite_list still reports success, with an empty list.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        ShareInviteBean shareInviteBean = ShareInviteBean
                                                .initWithJson(jsonArray.getJSONObject(i));
                                        // Entries for which initWithJson returns null are skipped,
                                        // so the result can be shorter than the JSON array.
                                        if (shareInviteBean != null) {
                                            shareInviteList.add(shareInviteBean);
                                        }
                                    }
                                }
                                if (null != requestCallback) {
                                    requestCallback.succeedOnResult(shareInviteList);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (null != requestCallback) {
                                    requestCallback.failedOnError(0, PaySdkManager.getStringByName("af_json_error"));
                                }
                            }
                        } else {
                            if (null != requestCallback) {
                                requestCallback.failedOnError(0, jsonString);
                            }
                        }
                    }

                    @Override
                    public void beginOnNetWork() {
                        LogUtil.i(TAG, "开始分享邀请....");
                        if (null != requestCallback) {
                            requestCallback.beginOnNetWork();
                        }
                    }

                    @Override
                    public void failedOnError(int typeId, String desc) {
                        LogUtil.e(TAG, "分享邀请error.... " + desc);
                        if (null != requestCallback) {
                            requestCallback.failedOnError(typeId, desc);
                        }
                    }
                });
    }

    /**
     * Sets the shared callback before starting the request, so every branch of requestShareInvite,
     * including the empty-roleId early return, reports to this callback.
     */
    public static void startShareInvite(final Activity activity, String roleId, RequestCallback callback) {
        requestCallback = callback;
        requestShareInvite(activity, roleId);
    }


    /**
     * Purchases logged without an explicit category are tagged "googlePay".
     */
    public static void logPurchase(OrderInfo orderInfo, UserInfo userInfo) {
        logPurchaseWithCategory(orderInfo, userInfo, "googlePay");
    }

    public static void logPurchaseWithCategory(OrderInfo orderInfo, UserInfo userInfo, String category) {
        // 尚未记录首次支付时，上报首次支付并记录
        if (!AccountManager.getInstance(PaySdkManager.getContext()).hasFirstPay(userInfo)) {
            logFirstPay(orderInfo, userInfo);
            AccountManager.getInstance(PaySdkManager.getContext()).saveFirstPay(userInfo);
        }

        Bundle bundle = newEventBundle();
        bundle.putString("item_id", orderInfo.getGenerateOrderId());
        bundle.putString("item_name", orderInfo.getGoodsName());
        // The price is the order's amount as a string. The currency is always "TWD", and
        // fb_success is stored as the int 1, not a string.
        bundle.putString("price", orderInfo.getPayAmount());
        bundle.putString("currency", "TWD");
        bundle.putString("item_category", category);
        bundle.putInt("fb_success", 1);
        Log.e(logTag, "a3");
        getFirebaseAnalytics().logEvent("a3", bundle);

        getAppEventsLogger().logEvent("a3", bundle);

        // Adjust receives the order and user objects directly; it does not see this bundle.
        AdjustStats.getInstance().payStats(orderInfo, userInfo);
    }

    /**
     * Forwards resume to Adjust, IronSource, AdMob and the interstitial manager. onActivityPause
     * forwards to the same SDKs except AdsManager, so the two should be called from the host
     * activity's matching lifecycle callbacks.
     */
    public static void onActivityResume(@NonNull Activity activity) {
        AdjustStats.getInstance().onResume(activity);
        IronSource.onResume(activity);
        AdmobAds.getInstance().onResume(activity);
        AdsManager.onResumeInterstitial(activity);

    }

    public static void onActivityPause(@NonNull Activity activity) {
        AdjustStats.getInstance().onPause(activity);
        IronSource.onPause(activity);
        AdmobAds.getInstance().onPause(activity);
    }

    /**
     * Only AdsManager.onStop runs here; the per-SDK ad teardown is done in releaseResources.
     */
    public static void releaseActivity(@NonNull Activity activity) {
        AdsManager.onStop();
    }

    /**
     * Destroys AdMob state for this activity, the Facebook ads and the IronSource banner.
     */
    public static void releaseResources(@NonNull Activity activity) {
        AdmobAds.getInstance().onDestroy(activity);
        FacebookAds.getInstance().destroyAds();
        IronSourceAds.getInstance().destroyBanner();
    }

    public static void logLoginRemoval(@NonNull UserInfo userInfo) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.getToken())) { //没有accessToken 表示未登录
            return;
        }
        // 已保存的账号中存在相同 accessToken 时不上报
        boolean exists = false;
        // Checks every saved account and keeps looping after a match. Any saved account with the
        // same token suppresses "a4", so only a token absent from all saved accounts is reported.
        for (UserInfo ui : AccountManager.getInstance(PaySdkManager.getContext()).getUsers()) {
            if (ui.getToken().equals(userInfo.getToken())) {
                exists = true;
            }
        }
        if (exists) {
            return;
        }

        Bundle bundle = newEventBundle();
        bundle.putString("item_id", userInfo.getUserId());
        bundle.putString("item_name", userInfo.getUserName());
        Log.e(logTag, "a4");
        getFirebaseAnalytics().logEvent("a4", bundle);

        getAppEventsLogger().logEvent("a4", bundle);

        AdjustStats.getInstance().removalogin(userInfo);
    }

    /**
     * The state string is stored under a bundle key with the same name as the event, "a5", and is
     * also passed to Adjust.
     */
    public static void logFacebookRegister(String state) {
        Bundle bundle = newEventBundle();
        bundle.putString("a5", state);
        Log.e(logTag, "a5");
        getFirebaseAnalytics().logEvent("a5", bundle);

        getAppEventsLogger().logEvent("a5", bundle);
        AdjustStats.getInstance().facebookRegis(state);
    }

    /**
     * Same shape as logFacebookRegister, using "a22" for both the event and the bundle key, and
     * Adjust's googleRegis.
     */
    public static void logGoogleRegister(String state) {
        Bundle bundle = newEventBundle();
        bundle.putString("a22", state);
        Log.e(logTag, "a22");
        getFirebaseAnalytics().logEvent("a22", bundle);

        getAppEventsLogger().logEvent("a22", bundle);
        AdjustStats.getInstance().googleRegis(state);
    }

    public static void logFacebookBind() {
        // 绑定的凭据不上报给统计平台
        Bundle bundle = newEventBundle();
        Log.e(logTag, "a23");
        getFirebaseAnalytics().logEvent("a23", bundle);

        getAppEventsLogger().logEvent("a23", bundle);
        AdjustStats.getInstance().fbBind();
    }

    public static void logGooglePlayBind() {
        // 绑定的凭据不上报给统计平台
        Bundle bundle = newEventBundle();
        Log.e(logTag, "a24");
        getFirebaseAnalytics().logEvent("a24", bundle);

        getAppEventsLogger().logEvent("a24", bundle);
        AdjustStats.getInstance().gpBind();
    }

    public static void logOneKeyRegister(UserInfo userInfo) {
        // Only login type 1 reports "a6"; any other type sends nothing to any of the three
        // services.
        if (userInfo.getLoginType() == 1) {
            Bundle bundle = newEventBundle();
            bundle.putString("item_id", userInfo.getUserId());
            bundle.putString("item_name", userInfo.getUserName());
            Log.e(logTag, "a6");
            getFirebaseAnalytics().logEvent("a6", bundle);

            getAppEventsLogger().logEvent("a6", bundle);
            AdjustStats.getInstance().onekeyRegis(userInfo);
        }
    }

    public static void logAccountRegister(UserInfo userInfo) {
        // Same type-1 gate as logOneKeyRegister, reporting "a7" and Adjust's accountRegister
        // instead.
        if (userInfo.getLoginType() == 1) {
            Bundle bundle = newEventBundle();
            bundle.putString("item_id", userInfo.getUserId());
            bundle.putString("item_name", userInfo.getUserName());
            Log.e(logTag, "a7");
            getFirebaseAnalytics().logEvent("a7", bundle);

            getAppEventsLogger().logEvent("a7", bundle);
            AdjustStats.getInstance().accountRegister(userInfo);

        }
    }


    /**
     * Builds the same fields as the purchase bundle except item_category, and sends "a8".
     * logPurchaseWithCategory calls it for a user's first recorded payment.
     */
    public static void logFirstPay(OrderInfo orderInfo, UserInfo userInfo) {
        Bundle bundle = newEventBundle();
        bundle.putString("item_id", orderInfo.getGenerateOrderId());
        bundle.putString("item_name", orderInfo.getGoodsName());
        bundle.putString("price", orderInfo.getPayAmount());
        bundle.putString("currency", "TWD");
        bundle.putInt("fb_success", 1);
        Log.e(logTag, "a8");
        getFirebaseAnalytics().logEvent("a8", bundle);

        getAppEventsLogger().logEvent("a8", bundle);

        AdjustStats.getInstance().firstPay(orderInfo, userInfo);
    }

    /**
     * The stay events share this shape: "a10", "a9", "a11" and "a12" for one, five, ten and thirty
     * minutes. Each puts the user id and name in the bundle, then makes the matching AdjustStats
     * call.
     */
    public static void logStayFiveMinutes(UserInfo userInfo) {
        Bundle bundle = newEventBundle();
        bundle.putString("item_id", userInfo.getUserId());
        bundle.putString("item_name", userInfo.getUserName());
        Log.e(logTag, "a9");
        getFirebaseAnalytics().logEvent("a9", bundle);

        getAppEventsLogger().logEvent("a9", bundle);
        AdjustStats.getInstance().stayFiveMinute(userInfo);
    }

    public static void logStayOneMinute(UserInfo userInfo) {
        Bundle bundle = newEventBundle();
        bundle.putString("item_id", userInfo.getUserId());
        bundle.putString("item_name", userInfo.getUserName());
        Log.e(logTag, "a10");
        getFirebaseAnalytics().logEvent("a10", bundle);

        getAppEventsLogger().logEvent("a10", bundle);
        AdjustStats.getInstance().stayOneMinute(userInfo);
    }

    public static void logStayTenMinutes(UserInfo userInfo) {
        Bundle bundle = newEventBundle();
        bundle.putString("item_id", userInfo.getUserId());
        bundle.putString("item_name", userInfo.getUserName());
        Log.e(logTag, "a11");
        getFirebaseAnalytics().logEvent("a11", bundle);

        getAppEventsLogger().logEvent("a11", bundle);
        AdjustStats.getInstance().stayTenMinute(userInfo);
    }

    public static void logStayThirtyMinutes(UserInfo userInfo) {
        Bundle bundle = newEventBundle();
        bundle.putString("item_id", userInfo.getUserId());
        bundle.putString("item_name", userInfo.getUserName());
        Log.e(logTag, "a12");
        getFirebaseAnalytics().logEvent("a12", bundle);

        getAppEventsLogger().logEvent("a12", bundle);
        AdjustStats.getInstance().stayThirtyMinute(userInfo);
    }

    /**
     * The caller chooses the event name. The minutes string goes only to Adjust and is not added
     * to the bundle.
     */
    public static void logStayTotalMinutes(UserInfo userInfo, String eventName, String minutes) {
        Bundle bundle = newEventBundle();
        bundle.putString("item_id", userInfo.getUserId());
        bundle.putString("item_name", userInfo.getUserName());
        Log.e(logTag, eventName);
        getFirebaseAnalytics().logEvent(eventName, bundle);

        getAppEventsLogger().logEvent(eventName, bundle);
        AdjustStats.getInstance().stayTotalMinute(userInfo, minutes);
    }

    // 游戏自定义事件(ZenvoNoSDK.onEvent)及其参数
    public static void logEvent(String eventName, Map<String, String> params) {
        // An empty or null event name sends nothing anywhere. A null params map sends only the
        // time entry.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        Bundle bundle = newEventBundle();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each parameter is added as a string. A key named "time" replaces the timestamp.
                // Adjust receives the caller's original map, which has no time entry.
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        Log.e(logTag, eventName);
        getFirebaseAnalytics().logEvent(eventName, bundle);

        getAppEventsLogger().logEvent(eventName, bundle);
        AdjustStats.getInstance().trackEvent(eventName, params);
    }

    /**
     * Sends only the time entry. Unlike logEvent, there is no empty-name check before the three
     * calls.
     */
    public static void logCpEvent(String eventName) {
        Bundle bundle = newEventBundle();
        Log.e(logTag, eventName);
        getFirebaseAnalytics().logEvent(eventName, bundle);

        getAppEventsLogger().logEvent(eventName, bundle);
        AdjustStats.getInstance().CpEvent(eventName);
    }


    /**
     * Requests a push key with the given SDK token. On success the result is read as a String and
     * only logged; a failure is also only logged.
     */
    public static void requestFirePushKey(Context context,String sdkToken){
        ApiClient.getInstance().getFirePushKey(context, sdkToken, new RequestCallback() {
            @Override
            public void succeedOnResult(Object result) {
            String pushToken = (String) result;
            onPushKeySucceed(pushToken);
            }

            @Override
            public void failedOnError(int typeId, String desc) {
            Log.d(logTag, "getFirePushKey ---fail");
            }

        // Not an override: it is a helper on the anonymous callback and is called only from
        // succeedOnResult.
        public void onPushKeySucceed(String pushKey) {
            Log.d(logTag, "getFirePushKey ---succeed"+pushKey);

        }

        @Override
        public void beginOnNetWork() {

        }
        });
    }
}
