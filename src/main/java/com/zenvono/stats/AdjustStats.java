/*
 * Reports app events to Adjust through one shared instance. init starts Adjust in production mode
 * with an app token read from ConfigStore. Every public report method builds its event through
 * newEvent, which looks up the event name's token in the table held by
 * com.zenvono.pay.utils.AdjustEvent. Helpers add callback parameters for the user, for one
 * key/value pair or for an order. track sends only non-null events, so a name with no token is
 * logged and dropped rather than reported.
 */
package com.zenvono.stats;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.zenvono.commonapi.device.ConfigStore;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.LogUtil;

import java.util.Map;

/**
 * Adjust 打点：事件名对应的 token 取自 assets/adjustevent.json（com.zenvono.pay.utils.AdjustEvent）
 */
public class AdjustStats {

    private static final String TAG = "AdjustStats";
    /**
     * The currency attached to every revenue value set in payEvent.
     */
    private static final String CURRENCY = "TWD";

    /**
     * Adjust 事件名（adjustevent.json 的 key）
     */
    public static class ParamEvent {
        /**
         * Each constant is the lookup key into the token table, not the token Adjust receives.
         */
        public static final String ADJUST_LOGIN = "login";
        public static final String ADJUST_REGISTER = "register";
        public static final String ADJUST_PURCHASE = "purchase";
        public static final String ADJUST_FIRST_PAY = "first_pay";
        public static final String ADJUST_REMOVAL_LOGIN = "removal_login";
        public static final String ADJUST_FB_REGISTER = "fb_register";
        public static final String ADJUST_GOOGLE_REGISTER = "google_register";
        public static final String ADJUST_FB_BIND = "fb_bind";
        public static final String ADJUST_GP_BIND = "gp_bind";
        public static final String ADJUST_ONEKEY_REGISTER = "onekey_register";
        public static final String ADJUST_ACCOUNT_REGISTER = "account_register";
        public static final String ADJUST_STAY_01_MIN = "stay_01_min";
        public static final String ADJUST_STAY_05_MIN = "stay_05_min";
        public static final String ADJUST_STAY_10_MIN = "stay_10_min";
        public static final String ADJUST_STAY_30_MIN = "stay_30_min";
        // 累计在线时长
        public static final String ADJUST_TT_01_MIN = "tt_01_min";
        public static final String ADJUST_TT_02_MIN = "tt_02_min";
        public static final String ADJUST_TT_03_MIN = "tt_03_min";
        public static final String ADJUST_TT_05_MIN = "tt_05_min";
        public static final String ADJUST_TT_10_MIN = "tt_10_min";
        public static final String ADJUST_TT_15_MIN = "tt_15_min";
        public static final String ADJUST_TT_20_MIN = "tt_20_min";
        public static final String ADJUST_TT_30_MIN = "tt_30_min";
        public static final String ADJUST_TT_60_MIN = "tt_60_min";
    }

    /**
     * Created eagerly when the class loads. The private constructor keeps this the only instance.
     */
    private static final AdjustStats instance = new AdjustStats();

    public static AdjustStats getInstance() {
        return instance;
    }

    private AdjustStats() {
    }

    public void init(Application app) {
        // ConfigStore must be initialised first, because the next call reads the app token from
        // it.
        ConfigStore.init(app);
        Adjust.onCreate(new AdjustConfig(app, ConfigStore.getValue("adjust_app_token"), AdjustConfig.ENVIRONMENT_PRODUCTION));
    }

    /**
     * Adjust's session tracking depends on these two calls being made from the visible activity's
     * onResume and onPause.
     */
    public void onResume(Activity activity) {
        Adjust.onResume();
    }

    public void onPause(Activity activity) {
        Adjust.onPause();
    }

    public void LoginStats(UserInfo userInfo) {
        track(userEvent(ParamEvent.ADJUST_LOGIN, userInfo));
    }

    public void RegisterStats(UserInfo userInfo) {
        track(userEvent(ParamEvent.ADJUST_REGISTER, userInfo));
    }

    public void payStats(OrderInfo orderInfo, UserInfo userInfo) {
        track(payEvent(ParamEvent.ADJUST_PURCHASE, orderInfo, userInfo));
    }

    public void firstPay(OrderInfo orderInfo, UserInfo userInfo) {
        track(payEvent(ParamEvent.ADJUST_FIRST_PAY, orderInfo, userInfo));
    }

    public void removalogin(UserInfo userInfo) {
        track(userEvent(ParamEvent.ADJUST_REMOVAL_LOGIN, userInfo));
    }

    public void facebookRegis(String state) {
        track(valueEvent(ParamEvent.ADJUST_FB_REGISTER, "state", state));
    }

    public void googleRegis(String state) {
        track(valueEvent(ParamEvent.ADJUST_GOOGLE_REGISTER, "state", state));
    }

    public void fbBind() {
        track(newEvent(ParamEvent.ADJUST_FB_BIND));
    }

    public void gpBind() {
        track(newEvent(ParamEvent.ADJUST_GP_BIND));
    }

    public void onekeyRegis(UserInfo userInfo) {
        track(userEvent(ParamEvent.ADJUST_ONEKEY_REGISTER, userInfo));
    }

    public void accountRegister(UserInfo userInfo) {
        track(userEvent(ParamEvent.ADJUST_ACCOUNT_REGISTER, userInfo));
    }

    public void stayOneMinute(UserInfo userInfo) {
        track(userEvent(ParamEvent.ADJUST_STAY_01_MIN, userInfo));
    }

    public void stayFiveMinute(UserInfo userInfo) {
        track(userEvent(ParamEvent.ADJUST_STAY_05_MIN, userInfo));
    }

    public void stayTenMinute(UserInfo userInfo) {
        track(userEvent(ParamEvent.ADJUST_STAY_10_MIN, userInfo));
    }

    public void stayThirtyMinute(UserInfo userInfo) {
        track(userEvent(ParamEvent.ADJUST_STAY_30_MIN, userInfo));
    }

    /**
     * @param eventName ParamEvent.ADJUST_TT_xx_MIN
     */
    public void stayTotalMinute(UserInfo userInfo, String eventName) {
        // Any name with a token in the table is sent, not only the ADJUST_TT constants.
        track(userEvent(eventName, userInfo));
    }

    /** 游戏(CP)打点 C1..C66 */
    public void CpEvent(String eventName) {
        // The name is passed through unchanged, so each game event needs its own entry in the
        // token table or it is dropped.
        track(newEvent(eventName));
    }

    /** ZenvoNoSDK.onEvent 的自定义事件及其参数 */
    public void trackEvent(String eventName, Map<String, String> params) {
        AdjustEvent event = newEvent(eventName);
        // With null params the event is still sent, just without callback parameters.
        if (event != null && params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                event.addCallbackParameter(entry.getKey(), entry.getValue());
            }
        }
        track(event);
    }

    /**
     * A null userInfo still yields an event, only without the uid and username parameters.
     */
    private AdjustEvent userEvent(String eventName, UserInfo userInfo) {
        AdjustEvent event = newEvent(eventName);
        if (event != null && userInfo != null) {
            event.addCallbackParameter("uid", userInfo.getUserId());
            event.addCallbackParameter("username", userInfo.getUserName());
        }
        return event;
    }

    private AdjustEvent valueEvent(String eventName, String key, String value) {
        AdjustEvent event = newEvent(eventName);
        if (event != null) {
            event.addCallbackParameter(key, value);
        }
        return event;
    }

    /**
     * Builds on userEvent, so uid and username are added before the order fields. orderInfo must
     * not be null whenever a token is found.
     */
    private AdjustEvent payEvent(String eventName, OrderInfo orderInfo, UserInfo userInfo) {
        AdjustEvent event = userEvent(eventName, userInfo);
        if (event != null) {
            event.addCallbackParameter("order_id", orderInfo.getGenerateOrderId());
            event.addCallbackParameter("item_name", orderInfo.getGoodsName());
            event.setOrderId(orderInfo.getGenerateOrderId());
            // A pay amount of "9.99" becomes revenue 9.99 in TWD. If parsing fails, as with null
            // or "abc", the amount is logged and the event is still sent without revenue.
            try {
                event.setRevenue(Double.parseDouble(orderInfo.getPayAmount()), CURRENCY);
            } catch (Exception e) {
                LogUtil.e(TAG, "revenue:" + orderInfo.getPayAmount());
            }
        }
        return event;
    }

    /**
     * 按事件名找 token 建事件；没有对应 token 时返回 null（不上报）
     */
    private AdjustEvent newEvent(String eventName) {
        // A null or empty token yields null, so nothing is tracked for that name.
        String token = getToken(eventName);
        if (TextUtils.isEmpty(token)) {
            LogUtil.e(TAG, "no adjust token for event:" + eventName);
            return null;
        }
        return new AdjustEvent(token);
    }

    private static String getToken(String eventName) {
        // AdjustEvent 的事件表在类加载时从 assets 读取，需要 SDK 已初始化
        if (PaySdkManager.getContext() == null) {
            return null;
        }
        // Linear scan with a case-sensitive match. If a name appears twice, the first entry wins.
        for (com.zenvono.pay.utils.AdjustEvent adjustEvent : com.zenvono.pay.utils.AdjustEvent.adjustEvents) {
            if (adjustEvent.getEventName().equals(eventName)) {
                return adjustEvent.getEventValue();
            }
        }
        return null;
    }

    private void track(AdjustEvent event) {
        // Every null event was already logged in newEvent, so it is skipped here without another
        // message.
        if (event != null) {
            LogUtil.e(TAG, "trackEvent:" + event);
            Adjust.trackEvent(event);
        }
    }
}
