/*
 * Fetches the SDK settings from the server and keeps them in static fields for the getters. At
 * most one request runs at a time: init restarts loading when no request is running, requestConfig
 * queues callbacks until the result is in, and finish releases them. A server-offered update waits
 * in pendingUpdate until the config has arrived and afterInit has run, in either order.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.pay.response.ResponseHandler;
import com.zenvono.pay.utils.LogUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 的服务器配置(api/sdk/config): Facebook、Google 与聚合插件开关, 邀请链接, 定时与心跳周期, 游戏更新。
 * 服务器返回 {"facebook","google","plugin","invite_url","timer_period","heartbeat_interval","update"},
 * update 为 {"down_url","version","force_update"}, 不需要更新时没有或为空。
 */
public class SdkConfig {

    private static final String TAG = "SdkConfig";

    public interface InitCallback {
        void onResult(boolean success);
    }

    private static boolean facebookEnabled = false;
    private static boolean googleEnabled = false;
    private static boolean pluginDisabled = false;
    /** 邀请好友的链接 */
    public static String inviteUrl = "";
    /** 计时周期, 毫秒 */
    private static int timerPeriod = 60 * 1000;
    /** 心跳周期, 毫秒 */
    private static int heartbeatInterval = 60 * 1000;

    /**
     * loading is true while a request is in flight; loaded is true only after a successful one.
     */
    private static boolean loading = false;
    private static boolean loaded = false;
    private static final List<InitCallback> callbacks = new ArrayList<>();
    /** 等 afterInit 之后再弹出的更新信息 */
    private static JSONObject pendingUpdate;
    private static boolean initFinished = false;

    /**
     * 向服务器请求 SDK 配置
     */
    public static void init(Activity activity) {
        // init always clears initFinished. Unless a request is already running, it also clears
        // loaded and sends a new request, so requestConfig callers wait for the fresh result.
        initFinished = false;
        if (!loading) {
            loaded = false;
            load(activity);
        }
    }

    /**
     * 请求配置; 已经取到时立即回调成功, 正在请求时等这次请求的结果
     */
    public static void requestConfig(Activity activity, InitCallback callback) {
        if (loaded) {
            callback.onResult(true);
            return;
        }
        callbacks.add(callback);
        if (!loading) {
            load(activity);
        }
    }

    private static void load(Activity activity) {
        loading = true;
        int versionCode = 0;
        String versionName = "";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // If the package lookup fails, versionCode stays 0 and versionName empty, and the
            // request is still sent.
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (Exception e) {
            LogUtil.e(TAG, "read version failed: " + e);
        }
        ApiClient.getInstance().getSdkConfig(activity, versionCode, versionName, new ResponseHandler(activity) {
            @Override
            public void beginOnNetWork() {
                LogUtil.i(TAG, "请求SDK配置....");
            }

            @Override
            public void succeedOnResponse(int code, String response) {
                // Any code other than 1, and a body that is not valid JSON, both end in
                // finish(false) through failedOnError.
                if (code != 1) {
                    failedOnError(code, response);
                    return;
                }
                try {
                    apply(new JSONObject(response));
                } catch (Exception e) {
                    e.printStackTrace();
                    failedOnError(0, "json " + e.getMessage());
                    return;
                }
                finish(true);
            }

            @Override
            public void failedOnError(int code, String msg) {
                LogUtil.e(TAG, "请求SDK配置失败 code:" + code + ";msg:" + msg);
                finish(false);
            }
        });
    }

    /**
     * 初始化完成后: 配置里有更新时弹出更新提示
     */
    public static void afterInit(Activity activity) {
        initFinished = true;
        showPendingUpdate();
    }

    private static void apply(JSONObject config) {
        facebookEnabled = config.optBoolean("facebook", false);
        googleEnabled = config.optBoolean("google", false);
        pluginDisabled = !config.optBoolean("plugin", true);
        inviteUrl = config.optString("invite_url", "");
        // Missing keys keep defaults: facebook and google off, plugin on, and each period its
        // previous value, so a config without timer_period leaves 60000 ms.
        timerPeriod = config.optInt("timer_period", timerPeriod);
        heartbeatInterval = config.optInt("heartbeat_interval", heartbeatInterval);
        JSONObject update = config.optJSONObject("update");
        // An update without down_url is ignored, and a config without update leaves an earlier
        // unshown one in place.
        if (update != null && update.has("down_url")) {
            pendingUpdate = update;
        }
        LogUtil.e(TAG, "config:" + config);
    }

    private static void finish(boolean success) {
        loading = false;
        loaded = success;
        // The list is copied and cleared before any callback runs. A callback that calls
        // requestConfig again is then answered at once or queued for a new request, never dropped
        // or run twice.
        List<InitCallback> waiting = new ArrayList<>(callbacks);
        callbacks.clear();
        for (InitCallback callback : waiting) {
            callback.onResult(success);
        }
        if (success) {
            showPendingUpdate();
        }
    }

    private static void showPendingUpdate() {
        if (initFinished && pendingUpdate != null) {
            JSONObject update = pendingUpdate;
            // Cleared before showing, so each pending update opens the dialog once.
            pendingUpdate = null;
            PaySdkManager.getInstance().showUpdateDialog(update);
        }
    }

    public static boolean isFacebookEnabled() {
        return facebookEnabled;
    }

    public static boolean isGoogleEnabled() {
        return googleEnabled;
    }

    /** 服务器关闭了聚合插件时为 true */
    public static boolean isPluginDisabled() {
        return pluginDisabled;
    }

    public static String getInviteLink() {
        return inviteUrl;
    }

    public static int getTimerPeriod() {
        return timerPeriod;
    }

    public static int getHeartbeatInterval() {
        return heartbeatInterval;
    }
}
