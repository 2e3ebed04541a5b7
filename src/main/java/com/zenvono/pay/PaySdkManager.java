/*
 * Front end of an in-game payment and account SDK, held as one shared instance. It loads the app
 * id, key and channel from a JSON channel string in the APK or from manifest meta-data, sets up
 * device and SDK config, and logs the player in. It then creates orders and routes each one to a
 * pay screen or to the plugin, reports role data, and handles push topics, push extras and sharing
 * screens. A plugin loaded by reflection, when present and not switched off by SdkConfig, takes
 * over init, login and several other calls, so many methods check isPluginAvailable first. Call
 * initApplication from the Application, then initSdk from an Activity; loginWithSavedUser does
 * nothing until the wrapped listener's onInitSuccess has set sdkInitialized.
 */
package com.zenvono.pay;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.device.ConfigStore;
import com.zenvono.commonapi.device.DeviceUtil;
import com.zenvono.commonapi.device.GameConfig;
import com.zenvono.commonapi.net.ApiRequest;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.activity.BaseActivity;
import com.zenvono.pay.activity.CheckPermissionActivity;
import com.zenvono.pay.activity.FacebookShareActivity;
import com.zenvono.pay.activity.GamePayActivity;
import com.zenvono.pay.activity.GamePayNoScreenActivity;
import com.zenvono.pay.activity.LinkAccountActivity;
import com.zenvono.pay.activity.LoginUseTokenActivity;
import com.zenvono.pay.activity.SupportActivity;
import com.zenvono.pay.activity.UserCenterActivity;
import com.zenvono.pay.database.AccountManager;
import com.zenvono.pay.dialog.BaseDialog;
import com.zenvono.pay.dialog.GameUpdateDialog;
import com.zenvono.pay.dialog.LogoutDialog;
import com.zenvono.pay.entity.AppConfig;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.PayMethod;
import com.zenvono.pay.entity.RoleInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ActivityLifecycleListener;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.inter.DismissCallback;
import com.zenvono.pay.inter.SdkHandler;
import com.zenvono.pay.plugin.PayParams;
import com.zenvono.pay.plugin.PluginBridge;
import com.zenvono.pay.response.ResponseHandler;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.ConfigPrefs;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.MessageUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.utils.StatisticsUtil;
import com.zenvono.pay.utils.StorageDirs;
import com.zenvono.pay.view.LoadingDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaySdkManager {

    /**
     * Read by the lifecycle callbacks and by startServices to decide whether the float ball must
     * be shown or removed; the tracked activity's onDestroy resets it to false.
     */
    public static boolean floatBallShown = false;
    /**
     * Set to true by DelegatingListener.onInitSuccess before the game's own callback runs;
     * loginWithSavedUser returns at once while it is false.
     */
    public static boolean sdkInitialized = false;
    /**
     * Built during class loading, before the static block below runs, so the constructor's plugin
     * lookup happens before the log and debug flags are applied.
     */
    private static PaySdkManager instance = new PaySdkManager();
    /**
     * Static reference to the game activity, replaced by initSdk and loginWithSavedUser. The float
     * ball, the lifecycle listener, the update dialog and the token login screen all use it.
     */
    private static Activity currentActivity;
    /**
     * Set only by initApplication; getContext returns it, so every resource lookup depends on that
     * call having run.
     */
    private static Application application;
    /**
     * The one callback set currently registered with the Application, kept so the next
     * registration can remove it.
     */
    private static Application.ActivityLifecycleCallbacks activityCallbacks;
    private static String sdkName = "";
    /**
     * Used by shareFacebookUrl as the data URI of the share screen; it stays empty until
     * setShareUrl is called.
     */
    private static String shareUrl = "";
    /**
     * The logged-in player. Login success stores it and marks it online, and changeAccount marks
     * it offline without clearing it.
     */
    private UserInfo currentUser;
    /**
     * After initSdk this holds a DelegatingListener that wraps the game's listener, not the game's
     * listener itself.
     */
    private ZenvoNoSDKListener listener;
    private SdkHandler sdkHandler;
    private DismissCallback sdkCallback;
    private AppConfig appConfig;
    private String extraInfo = "";
    /**
     * Stays null when the plugin class cannot be loaded, which keeps every plugin branch switched
     * off.
     */
    private PluginBridge pluginBridge;
    private static boolean debugMode = false;

    static {
        // Logging and debug mode are switched on by the presence of marker files in the SDK root
        // directory. If that directory is still missing after the create attempt, both flags stay
        // false. For example, a root holding only log.en gives logging on and debug off.
        boolean logEnabled = false;
        boolean debugEnabled;
        if (!StorageDirs.rootDir.exists()) {
            StorageDirs.initDirectories();
        }
        if (!StorageDirs.rootDir.exists()) {
            debugEnabled = false;
        } else {
            // Only the existence of these files matters; their contents are never read.
            logEnabled = new File(StorageDirs.rootDir, "log.en").exists();
            debugEnabled = new File(StorageDirs.rootDir, "debug.en").exists();
        }
        LogUtil.setLogEnabled(logEnabled);
        setDebugMode(debugEnabled);
    }

    /**
     * Private so that only the eager instance above exists.
     */
    private PaySdkManager() {
        try {
            // Any failure here, whether the class is absent, cannot be created or is not a
            // PluginBridge, is caught, leaving pluginBridge null and the SDK in stand-alone mode.
            this.pluginBridge = (PluginBridge) Class.forName("com.zenvono.sdk.Sdk").newInstance();
        } catch (Exception e) {
            LogUtil.e("ZenvoNoPaySDK", "当前没有是用聚合功能");
            e.printStackTrace();
        }
    }

    public static PaySdkManager getInstance() {
        return instance;
    }

    /**
     * 获取资源
     */
    public static Resources getResources() {
        // Goes through getContext, so a call made before initApplication dereferences null and
        // throws NullPointerException.
        return getContext().getResources();
    }

    public static String getShareUrl() {
        return shareUrl;
    }

    public static void setShareUrl(String url) {
        shareUrl = url;
    }

    /**
     * Only logs when the Application is not set yet and still returns null, leaving the caller to
     * fail.
     */
    public static Context getContext() {
        if (application == null) {
            LogUtil.e("ZenvoNoSdk", "please complete sdk_plugin  initialization first");
        }
        return application;
    }

    /**
     * Resolves the resource id by name at run time, then reads the string through the
     * Application's resources.
     */
    public static String getStringByName(String name) {
        return getResources().getString(ResourceUtil.getStringId(getContext(), name));
    }

    public static String[] getStringArrayByName(String name) {
        return getResources().getStringArray(ResourceUtil.getArrayId(getContext(), name));
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean isDebug) {
        debugMode = isDebug;
    }

    /**
     * Application callbacks fire for every activity in the process, so each method below forwards
     * an event only when it concerns target. When the Application is not set, nothing is
     * registered and the call is only logged.
     */
    public static void registerActivityCallbacks(final Activity target, final ActivityLifecycleListener callback) {
        if (application == null) {
            LogUtil.e("ZenvoNoSdk", "please complete sdk_plugin  initialization first");
        } else {
            // 只保留一组回调：再次登录时先注销上一组，旧页面不再被引用、回调不会重复执行
            if (activityCallbacks != null) {
                application.unregisterActivityLifecycleCallbacks(activityCallbacks);
            }
            activityCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    // Identity comparison: events of any other activity, even one of the same
                    // class, are ignored.
                    if (target == activity) {
                        callback.onStart();
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    if (target == activity) {
                        callback.onCreate(savedInstanceState);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (target == activity) {
                        callback.onResume();
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (target == activity) {
                        callback.onPause();
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (target == activity) {
                        callback.onStop();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {
                    if (target == activity) {
                        callback.onSaveInstanceState(savedInstanceState);
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (target == activity) {
                        callback.onDestroy();
                    }
                }
            };
            // The old set was removed just above, so at most one set registered here is active at
            // any time.
            application.registerActivityLifecycleCallbacks(activityCallbacks);
        }
    }

    public static int getResourceIdByName(String name) {
        return ResourceUtil.getId(getContext(), name);
    }

    public UserInfo getCurrentUser() {
        return this.currentUser;
    }

    /**
     * Marks the user online (state 1), which is what isLoggedIn checks. The user is stored on the
     * shared instance, and a null user throws NullPointerException.
     */
    public void setCurrentUser(UserInfo user) {
        user.setOnlineState(1);
        instance.currentUser = user;
    }

    /**
     * True only when the plugin class loaded and SdkConfig has not switched it off. Remote config
     * can change the second part, so two calls may give different answers.
     */
    private boolean isPluginAvailable() {
        return this.pluginBridge != null && !SdkConfig.isPluginDisabled();
    }

    /**
     * Must run from Application start-up before getContext or any resource lookup is used; the
     * plugin's own application init runs only when the plugin reports that it supports it.
     */
    public void initApplication(Application context) {
        application = context;
        StatisticsUtil.init(context);
        LogUtil.e("ZenvoNoPaySDK", "_initFB:" + String.valueOf(isPluginAvailable()));
        if (isPluginAvailable()) {
            // The plugin reports which calls it implements; calls it lacks are only logged, and
            // this method carries on.
            if (this.pluginBridge.isImplemented(245)) {
                this.pluginBridge.initApplication(context);
            } else {
                LogUtil.e("ZenvoNoPaySDK", "没有实现init方法");
            }
        }
    }

    /**
     * Forces logging on, stores the activity, wraps the listener, loads app config from the
     * channel string or from meta-data, then sets up device and SDK config. On Android 6 and later
     * a missing storage permission opens the permission screen and returns before finishInit, so
     * that path reports no init success.
     */
    public void initSdk(final Activity activity, ZenvoNoSDKListener sdkListener) {
        LogUtil.setLogEnabled(true);
        currentActivity = activity;
        // The wrapper sets sdkInitialized when init succeeds, which loginWithSavedUser needs.
        setListener(new DelegatingListener(sdkListener));
        ConfigStore.init(activity);
        StatisticsUtil.logInitSdk(activity);
        // A non-empty channel string is parsed as JSON config; an empty one sends config loading
        // to manifest meta-data.
        String channel = AppUtil.readApkChannel(currentActivity);
        try {
            // A missing Google app id is reported as an init failure, but init goes on, so the
            // game can get onInitFailure followed later by onInitSuccess.
            if (TextUtils.isEmpty(getStringByName("google_app_id")) && this.listener != null) {
                this.listener.onInitFailure("google_appid_missing");
            }
        } catch (Exception e) {
            // A lookup that throws, for example because the string resource is absent, is reported
            // the same way as an empty value.
            e.printStackTrace();
            if (this.listener != null) {
                this.listener.onInitFailure("google_appid_missing");
            }
        }
        if (TextUtils.isEmpty(channel)) {
            try {
                loadConfigFromMetaData(currentActivity);
            } catch (PackageManager.NameNotFoundException e2) {
                e2.printStackTrace();
                if (this.listener != null) {
                    this.listener.onInitFailure("metaData" + getStringByName("af_msg_exception"));
                }
            }
        } else {
            try {
                Log.e(getClass().getSimpleName(), "comment:" + channel);
                // A channel string that is not valid JSON or lacks a key throws JSONException, and
                // the catch below then falls back to meta-data.
                loadConfigFromComment(channel);
            } catch (JSONException e3) {
                try {
                    // Fallback path: meta-data is tried, and the JSON parse failure is logged
                    // afterwards whether or not the fallback worked.
                    loadConfigFromMetaData(currentActivity);
                } catch (PackageManager.NameNotFoundException e4) {
                    e4.printStackTrace();
                    if (this.listener != null) {
                        this.listener.onInitFailure("metaData" + getStringByName("af_msg_exception"));
                    }
                }
                LogUtil.e(getClass().getSimpleName(), "json" + getStringByName("af_parse_exception"));
            }
        }
        if (this.listener != null) {
            // Runtime permission checks exist only from API 23 (M); older devices were granted the
            // permission at install time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String value = activity.getString(ResourceUtil.getStringId(activity, "missing_sd_permssion"));
                // checkPermission also shows the message as a toast when the permission is
                // missing.
                if (checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, value)) {
                    DeviceUtil.init(activity);
                    SdkConfig.init(activity);
                } else {
                    // The permission screen reads the permissions to request from the
                    // "permissions" extra.
                    Intent intent = new Intent(activity, CheckPermissionActivity.class);
                    intent.putExtra("permissions", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    activity.startActivity(intent);
                    return;
                }
            } else {
                DeviceUtil.init(activity);
                SdkConfig.init(activity);
            }
            // Passes the game's raw listener, because finishInit wraps it again for the plugin.
            finishInit(activity, sdkListener);
        }
    }

    /**
     * With a plugin loaded, SdkConfig's remote config is requested first and the plugin's init
     * runs in that callback. Without a plugin available when checked right after the request,
     * success is reported here at once through the wrapper. In both cases the launching intent is
     * then checked for a push message.
     */
    public void finishInit(final Activity activity, final ZenvoNoSDKListener appListener) {
        if (this.pluginBridge != null) {
            SdkConfig.requestConfig(activity, new SdkConfig.InitCallback() {
                @Override
                public void onResult(boolean success) {
                    // Once the config has answered (or failed, leaving the plugin on), the plugin's
                    // own init runs unless the config switched the plugin off. Its callbacks also
                    // go through a wrapper, so its init success still sets sdkInitialized.
                    if (PaySdkManager.this.isPluginAvailable()) {
                        // A fresh wrapper is passed so the plugin's onInitSuccess also sets
                        // sdkInitialized.
                        PaySdkManager.this.pluginBridge.init(activity, new DelegatingListener(appListener));
                    }
                }
            });
        }
        SdkConfig.afterInit(currentActivity);
        // Checked right after requestConfig returns, so the plugin-or-not decision here uses the
        // config state at that moment.
        if (!isPluginAvailable()) {
            LogUtil.e(getClass().getSimpleName(), "初始化成功");
            this.listener.onInitSuccess();
        }
        // Push messages opened from a notification arrive as extras on the activity's intent.
        handlePushIntent(currentActivity);
    }

    /**
     * Expects a JSON object with AF_APPID as an int, AF_APPKEY as a string and AF_CHANNELID of any
     * type. For example, {"AF_APPID":1001,"AF_APPKEY":"k","AF_CHANNELID":7} gives appId "1001" and
     * channelId "7". A missing key throws JSONException to the caller.
     */
    private void loadConfigFromComment(String channel) throws JSONException {
        JSONObject json = new JSONObject(channel);
        GameConfig.appId = String.valueOf(json.getInt("AF_APPID"));
        String appKey = json.getString("AF_APPKEY");
        GameConfig.appKey = appKey;
        // get(...).toString() accepts the channel id as either a number or a string.
        GameConfig.channelId = json.get("AF_CHANNELID").toString();
        AppConfig config = new AppConfig();
        config.setAppId(GameConfig.appId);
        config.setAppKey(appKey);
        setAppConfig(config);
        LogUtil.e("ZenvoNoPaySDK", "Comment:productid:" + GameConfig.appId);
        LogUtil.e("ZenvoNoPaySDK", "Comment:appkey:" + (TextUtils.isEmpty(appKey) ? "" : "******"));
        LogUtil.e("ZenvoNoPaySDK", "Comment:retailer::" + GameConfig.channelId);
    }

    /**
     * Reads the same three keys from the application's manifest meta-data. When the manifest has
     * no meta-data block, the config is left unchanged.
     */
    private void loadConfigFromMetaData(Activity activity) throws PackageManager.NameNotFoundException {
        // GET_META_DATA is required; without it the returned metaData field is null.
        Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        if (metaData != null) {
            // Bundle.getInt returns 0 for a missing or non-int entry, so an absent id becomes "0"
            // rather than an error.
            GameConfig.appId = String.valueOf(metaData.getInt("AF_APPID"));
            String appKey = metaData.getString("AF_APPKEY");
            GameConfig.appKey = appKey;
            LogUtil.e("ZenvoNoPaySDK", "meta:id" + GameConfig.appId);
            LogUtil.e("ZenvoNoPaySDK", "meta:appKey" + (TextUtils.isEmpty(appKey) ? "" : "******"));
            GameConfig.channelId = metaData.get("AF_CHANNELID").toString();
            LogUtil.e("ZenvoNoPaySDK", "meta:channelId::" + GameConfig.channelId);
            setAppConfig(new AppConfig(GameConfig.appId, appKey));
        }
    }

    /**
     * Runs after each successful login. It keeps the float ball and statistics in step with the
     * game activity's lifecycle and, in stand-alone mode, shows the ball and fetches notices at
     * once.
     */
    public void startServices() {
        // Each call starts the timer and registers the lifecycle callbacks for currentActivity in
        // place of the set an earlier login registered.
        FloatBallManager.getInstance().startTimer(currentActivity);
        registerActivityCallbacks(currentActivity, new ActivityLifecycleListener() {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                LogUtil.e("ZenvoNoPaySDK", "cece--activityOnCreate");
            }

            @Override
            public void onStart() {
                LogUtil.e("ZenvoNoPaySDK", "cece--activityOnStart");
                // The timer is restarted on each start, and the save-instance-state callback below
                // stops it.
                FloatBallManager.getInstance().startTimer(currentActivity);
            }

            @Override
            public void onResume() {
                LogUtil.e("ZenvoNoPaySDK", "cece--activityOnResume");
                // The ball is shown again on resume only when it is hidden, a user is online and
                // no plugin is active.
                if (!PaySdkManager.floatBallShown && PaySdkManager.this.isLoggedIn() && !PaySdkManager.this.isPluginAvailable()) {
                    LogUtil.e("ZenvoNoPaySDK", "增加浮动球");
                    FloatBallManager.getInstance().show(currentActivity);
                }
                StatisticsUtil.onActivityResume(currentActivity);
            }

            @Override
            public void onPause() {
                LogUtil.e("ZenvoNoPaySDK", "cece--activityOnPause");
                // In plugin mode, with the ball marked as shown, this returns before the pause
                // statistics call.
                if (PaySdkManager.floatBallShown) {
                    LogUtil.e("ZenvoNoPaySDK", "移除浮动球");
                    if (!PaySdkManager.this.isPluginAvailable()) {
                        FloatBallManager.getInstance().remove(currentActivity);
                    } else {
                        return;
                    }
                }
                StatisticsUtil.onActivityPause(currentActivity);
            }

            @Override
            public void onStop() {
                LogUtil.e("ZenvoNoPaySDK", "cece--activityOnStop");
                StatisticsUtil.releaseActivity(currentActivity);
            }

            @Override
            public void onDestroy() {
                LogUtil.e("ZenvoNoPaySDK", "cece--activityOnDestroy");
                // Resetting the flag lets the next resume or startServices show the ball again for
                // a new activity.
                PaySdkManager.floatBallShown = false;
                StatisticsUtil.releaseResources(currentActivity);
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {
                LogUtil.e("ZenvoNoPaySDK", "cece--activitySaveInstance");
                FloatBallManager.getInstance().stopTimer(currentActivity);
            }
        });
        // Plugin mode has no float ball and no notices.
        if (!isPluginAvailable()) {
            if (!floatBallShown) {
                FloatBallManager.getInstance().show(currentActivity);
            }
            try {
                // A failed notice request is only printed, so login still completes.
                NoticeManager.getInstance().requestNotices(currentActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a string of count decimal digits, each from Math.random()*10 truncated to 0-9. For
     * example, count 8 may give "04718265"; the length is always count, and leading zeros are
     * kept.
     */
    private String randomDigits(int count) {
        String value = "";
        for (int i = 0; i < count; i++) {
            value = value + ((int) (Math.random() * 10.0d));
        }
        return value;
    }

    /**
     * Chooses how to log in. In plugin mode the plugin does it; on first run a new tourist account
     * is made. Otherwise the first saved user is tried with token login, and a tourist login is
     * the fallback for every case that cannot use the saved token.
     */
    public void loginWithSavedUser(Activity activity) {
        // Nothing happens, and no callback fires, until init success has set the flag.
        if (!sdkInitialized) {
            return;
        }
        if (isPluginAvailable()) {
            this.pluginBridge.login(activity);
            return;
        }
        currentActivity = activity;
        // "isFirstRun" defaults to true, so a fresh install always starts with a tourist login.
        if (ConfigPrefs.getBoolean(currentActivity, "isFirstRun", true)) {
            touristLogin(activity);
            // The flag is cleared as soon as the request is sent, not when it succeeds, so later
            // calls use the saved-user path.
            ConfigPrefs.saveBoolean(currentActivity, "isFirstRun", false);
            return;
        }
        try {
            // Any exception from the account store falls to the catch below, which does a tourist
            // login.
            List<UserInfo> userInfos = AccountManager.getInstance(currentActivity).getUsers();
            if (userInfos.isEmpty()) {
                LogUtil.e("ZenvoNoPaySDK", "没找到在线用户2");
                touristLogin(activity);
                return;
            }
            UserInfo userInfo = userInfos.get(0);
            // A null first entry ends the call with no login and no callback.
            if (userInfo == null) {
                return;
            }
            LogUtil.e("ZenvoNoPaySDK", "user--from database:" + userInfo.toString());
            // A missing uid, tourist type 1 or a missing token each make the saved user unusable
            // for token login.
            if (TextUtils.isEmpty(userInfo.uid)) {
                touristLogin(activity);
            } else if (userInfo.getUserType() == 1) {
                LogUtil.d("ZenvoNoPaySDK", "游客登录------------");
                touristLogin(activity);
            } else if (TextUtils.isEmpty(userInfo.token)) {
                touristLogin(activity);
            } else if (ConfigPrefs.getBoolean(currentActivity, "isMemory", true) && userInfo.getOnlineState() == 1) {
                LogUtil.d("ZenvoNoPaySDK", "token登录-------------");
                autoLogin(activity, userInfo);
            } else {
                touristLogin(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading or checking saved users ends in a tourist login rather
            // than no login.
            touristLogin(activity);
        }
    }

    /**
     * Registers a tourist account under a random 8-digit name. On success it stores the user,
     * saves it to the account store, starts services and reports the user id and token; otherwise
     * it reports onLoginFailure.
     */
    private void touristLogin(final Activity activity) {
        String username = randomDigits(8);
        ApiClient.getInstance().touristLogin(activity, username, new ResponseHandler(activity) {
            @Override
            public void beginOnNetWork() {
                LogUtil.i(this.TAG, "touristLogin---开始登录");
            }

            @Override
            public void succeedOnResponse(int errorCode, String response) {
                LogUtil.i(this.TAG, "touristLogin---登录成功");
                // Only error code 1 means success; any other code passes the raw response to
                // failedOnError as the message.
                if (errorCode == 1) {
                    // The field is set first; setCurrentUser then marks that same object online.
                    PaySdkManager.this.currentUser = UserInfo.parse(response);
                    if (PaySdkManager.this.currentUser != null) {
                        PaySdkManager.getInstance().setCurrentUser(PaySdkManager.this.currentUser);
                        StatisticsUtil.logLoginRemoval(PaySdkManager.this.currentUser);
                        // Saving it makes this account the candidate for the next
                        // loginWithSavedUser.
                        AccountManager.getInstance(activity).saveUser(PaySdkManager.this.currentUser);
                        if (PaySdkManager.this.listener != null) {
                            // Services start only when a listener is set, and always before the
                            // game hears of the login.
                            PaySdkManager.getInstance().startServices();
                            StatisticsUtil.logAccountEvent(PaySdkManager.this.currentUser);
                            PaySdkManager.this.listener.onLoginSuccess(PaySdkManager.this.currentUser.getUserId(), PaySdkManager.this.currentUser.getToken());
                            return;
                        }
                        return;
                    }
                    // A success code whose body does not parse into a user is still reported as a
                    // login failure.
                    failedOnError(errorCode, response);
                    return;
                }
                failedOnError(errorCode, response);
            }

            @Override
            public void failedOnError(int errorCode, String errorString) {
                LogUtil.i(this.TAG, "touristLogin---failedOnError:" + errorString + ";errCode:" + errorCode);
                // The wrapper forwards the message; without a listener the failure is silent.
                if (PaySdkManager.this.listener != null) {
                    PaySdkManager.this.listener.onLoginFailure(errorString);
                }
            }
        });
    }

    /**
     * Logs in again with the saved token. It follows the same success steps as touristLogin, and
     * on any failure it also opens the token login screen for that user.
     */
    private void autoLogin(final Activity activity, final UserInfo user) {
        ApiClient.getInstance().tokenLogin(activity, user.getToken(), new ResponseHandler(activity) {
            @Override
            public void beginOnNetWork() {
                LogUtil.e(this.TAG, "autoLogin---beginOnNetWork");
            }

            @Override
            public void succeedOnResponse(int errorCode, String response) {
                LogUtil.e(this.TAG, "autoLogin---succeedOnResponse");
                // A body that fails to parse is reported with the localized parse-error text
                // instead of the raw response.
                if (errorCode == 1) {
                    UserInfo currentUser = UserInfo.parse(response);
                    if (currentUser != null) {
                        PaySdkManager.getInstance().setCurrentUser(currentUser);
                        StatisticsUtil.logLoginRemoval(currentUser);
                        AccountManager.getInstance(activity).saveUser(currentUser);
                        if (PaySdkManager.this.listener != null) {
                            PaySdkManager.getInstance().startServices();
                            StatisticsUtil.logAccountEvent(currentUser);
                            PaySdkManager.this.listener.onLoginSuccess(currentUser.getUserId(), currentUser.getToken());
                            return;
                        }
                        return;
                    }
                    failedOnError(errorCode, "json" + PaySdkManager.getStringByName("af_parse_exception"));
                    return;
                }
                failedOnError(errorCode, response);
            }

            @Override
            public void failedOnError(int errorCode, String errorString) {
                LogUtil.e(this.TAG, "autoLogin---登录失败code：" + errorCode + ";msg:" + errorString);
                if (PaySdkManager.this.listener != null) {
                    PaySdkManager.this.listener.onLoginFailure(errorString);
                }
                // Uses the shared currentActivity, not the activity passed in, to open the manual
                // login screen.
                PaySdkManager.this.startTokenLoginActivity(currentActivity, user);
            }
        });
    }

    /**
     * Pre-fills the token login screen with the account name, or with the user name when the
     * account name is empty, plus the token.
     */
    private void startTokenLoginActivity(Activity activity, UserInfo user) {
        Intent intent = new Intent(activity, LoginUseTokenActivity.class);
        if (TextUtils.isEmpty(user.accountName)) {
            intent.putExtra("username", user.getUserName());
        } else {
            intent.putExtra("username", user.getAccountName());
        }
        intent.putExtra("token", user.getToken());
        activity.startActivity(intent);
    }

    /**
     * Does nothing but log when no user has logged in yet.
     */
    public void openLoginPage(Activity activity) {
        if (this.currentUser != null) {
            startTokenLoginActivity(activity, this.currentUser);
        } else {
            LogUtil.e("ZenvoNoPaySDK", "goClickLogin--用户信息为空");
        }
    }

    /**
     * The plugin handles switching when it implements it; otherwise, including plugin mode without
     * that call, the local switch runs. The user is marked offline in memory and in the account
     * store, SDK screens and dialogs close, and the game gets onChangeUser.
     */
    public void changeAccount(Activity activity) {
        if (isPluginAvailable()) {
            if (this.pluginBridge.isImplemented(251)) {
                this.pluginBridge.changeAccount(activity);
                return;
            }
            LogUtil.e("ZenvoNoPaySDK", "没有实现changeAccount方法");
        }
        // Offline state makes isLoggedIn false and stops the next saved-user login from using the
        // token.
        if (this.currentUser != null) {
            this.currentUser.setOnlineState(0);
            AccountManager.getInstance(activity).setOffline(this.currentUser.getUserId());
        }
        hideFloatBall();
        FloatBallManager.getInstance().stopTimer(currentActivity);
        // Screens and dialogs are closed before the callback, so the game can show its own login
        // straight away.
        BaseActivity.finishAll();
        BaseDialog.dismissAll();
        if (this.listener != null) {
            this.listener.onChangeUser();
        }
    }

    /**
     * Same as createOrder with an empty notify URL, so no notify_url parameter is sent.
     */
    public void pay(Activity activity, OrderInfo orderInfo) {
        createOrder(activity, orderInfo, "");
    }

    /**
     * Adds the cached role and an optional notify URL to the order request. It needs app config
     * loaded at init, a non-null order and a logged-in user object; if any is missing it returns
     * with no request and no callback.
     */
    public void createOrder(final Activity activity, final OrderInfo orderInfo, String notifyUrl) {
        if (this.appConfig != null && orderInfo != null) {
            HashMap<String, String> extension = new HashMap<>();
            if (this.currentUser != null) {
                // Without a cached role, the request carries no role fields and no notify_url.
                if (this.currentUser.getRoleInfo() != null) {
                    extension.put("zone_id", this.currentUser.getRoleInfo().zoneId);
                    extension.put("zone_name", this.currentUser.getRoleInfo().zoneName);
                    extension.put("role_id", this.currentUser.getRoleInfo().roleId);
                    extension.put("role_name", this.currentUser.getRoleInfo().roleName);
                    extension.put("role_level", String.valueOf(this.currentUser.getRoleInfo().roleLevel));
                    if (!TextUtils.isEmpty(notifyUrl)) {
                        extension.put("notify_url", notifyUrl);
                    }
                }
                requestOrder(activity, extension, orderInfo);
            }
        }
    }

    /**
     * Creates the order on the server behind a loading dialog. On success it rebuilds the pay
     * method list and routes the order. With the plugin active and an IAP order, the plugin pays;
     * an IAP order without the plugin opens the screenless pay activity; any other order opens the
     * full pay screen.
     */
    public void requestOrder(final Activity activity, HashMap<String, String> extension, final OrderInfo orderInfo) {
        // The dialog is shown when the request starts and dismissed on both success and error.
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.setLoadingText(getStringByName("commit"));
        ApiClient.getPayInstance().createOrder(activity, orderInfo, extension, new ResponseHandler(activity) {
            @Override
            public void beginOnNetWork() {
                LogUtil.i(this.TAG, "创建订单....");
                // Dialogs cannot be shown on a finishing activity, hence the check before show and
                // dismiss.
                if (!activity.isFinishing()) {
                    loadingDialog.show();
                }
            }

            @Override
            public void succeedOnResponse(int errorCode, String response) {
                if (!activity.isFinishing() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {
                    LogUtil.e(this.TAG, "订单内容：" + response);
                    if (errorCode == 1) {
                        // The method map is static and shared with the pay screen; clearing it
                        // keeps methods from an earlier order out of the list.
                        GamePayActivity.payMethods.clear();
                        JSONObject data = new JSONObject(response);
                        JSONArray payMethods = data.getJSONArray("pay_methods");
                        // Methods are keyed by their "type" string, so a repeated type replaces
                        // the earlier entry in the map.
                        for (int i = 0; i < payMethods.length(); i++) {
                            JSONObject method = (JSONObject) payMethods.get(i);
                            String methodName = method.getString("type");
                            String methodApi = method.getString("api");
                            int methodId = method.getInt("pay_type");
                            PayMethod payMethod = new PayMethod(methodName, methodApi, methodId);
                            GamePayActivity.payMethods.put(methodName, payMethod);
                            // The first method in the server's list becomes the default selection;
                            // with an empty array the previous selection is left as it was.
                            if (i == 0) {
                                GamePayActivity.currentPayMethod = payMethod;
                                GamePayActivity.currentPayIndex = 0;
                            }
                        }
                        // getBoolean and the getString calls throw JSONException on a missing key,
                        // which the catch below reports as a pay failure.
                        boolean isIap = data.getBoolean("iap");
                        // The server's order id, name and fee are written into orderInfo before
                        // routing, so every screen and the plugin see the server values.
                        orderInfo.setGenerateOrderId(data.getString("order_id"));
                        orderInfo.setGoodsName(data.getString("order_name"));
                        orderInfo.setPayAmount(data.getString("fee"));
                        // The plugin pays only for IAP orders; other orders use the SDK's own
                        // screen even in plugin mode.
                        if (PaySdkManager.this.isPluginAvailable() && isIap) {
                            PayParams payParams = new PayParams();
                            payParams.put("pay_amount", data.getString("fee"));
                            payParams.put("goods_name", data.getString("order_name"));
                            payParams.put("order_id", data.getString("order_id"));
                            payParams.put("goods_desc", data.getString("order_desc"));
                            payParams.put("product_id", data.getString("product_id"));
                            // cp_order_id is the game's own order id, sent next to the
                            // server-generated one.
                            payParams.put("cp_order_id", orderInfo.getOrderId());
                            if (PaySdkManager.this.pluginBridge.isImplemented(250)) {
                                PaySdkManager.this.pluginBridge.pay(activity, payParams);
                                return;
                            }
                            LogUtil.e(this.TAG, "没有实现pay方法");
                        } else if (isIap) {
                            Intent intent = new Intent(activity, GamePayNoScreenActivity.class);
                            intent.putExtra("order_siap", isIap);
                            intent.putExtra("orderInfo", orderInfo);
                            intent.putExtra("orderResponse", response);
                            activity.startActivity(intent);
                        } else {
                            // Always false here, because IAP orders took an earlier branch.
                            GamePayActivity.isIap = isIap;
                            Intent intent = new Intent(activity, GamePayActivity.class);
                            intent.putExtra("orderInfo", orderInfo);
                            intent.putExtra("orderResponse", response);
                            activity.startActivity(intent);
                        }
                        LogUtil.i(this.TAG, "创建订单成功");
                    } else {
                        // On a non-success code the response body is the message shown to the
                        // player, and the failure callback gets the generated order id, which may
                        // not have been set for this order.
                        MessageUtil.showToast(activity, response);
                        PaySdkManager.this.listener.onPayFailure(orderInfo.getGenerateOrderId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A malformed order answer opens no pay screen, so the game hears of the failure.
                    PaySdkManager.this.listener.onPayFailure(orderInfo.getGenerateOrderId());
                }
            }

            @Override
            public void failedOnError(int errorCode, String errorString) {
                LogUtil.i(this.TAG, "error.... " + errorString);
                Log.e("PayDebug", "failedOnError: " + errorString);
                // Network errors only close the dialog; the game gets no pay callback on this
                // path.
                if (!activity.isFinishing() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    public ZenvoNoSDKListener getListener() {
        return this.listener;
    }

    public void setListener(ZenvoNoSDKListener listener) {
        this.listener = listener;
    }

    public SdkHandler getSdkHandler() {
        return this.sdkHandler;
    }

    public void setSdkHandler(SdkHandler sdkHandler) {
        this.sdkHandler = sdkHandler;
    }

    public DismissCallback getSdkCallback() {
        return this.sdkCallback;
    }

    public AppConfig getAppConfig() {
        return this.appConfig;
    }

    /**
     * Written through the shared instance, the same object as this.
     */
    public void setAppConfig(AppConfig appConfig) {
        instance.appConfig = appConfig;
    }

    /**
     * A user set but switched offline, as changeAccount does, counts as logged out.
     */
    public boolean isLoggedIn() {
        return this.currentUser != null && this.currentUser.getOnlineState() == 1;
    }

    /**
     * Calls an API 23 method, so callers must check the SDK version first, as initSdk does.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission(Activity activity, String permission, String msg) {
        int granted = activity.checkSelfPermission(permission);
        LogUtil.e("ZenvoNoPaySDK", "Permission---" + granted);
        if (granted == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // An empty message skips the toast, and the method just returns false.
        if (!TextUtils.isEmpty(msg)) {
            LogUtil.e("ZenvoNoPaySDK", msg);
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Closes the ball and SDK screens and tells the game; currentUser and its online state are not
     * changed here.
     */
    public void logout() {
        hideFloatBall();
        BaseActivity.finishAll();
        if (this.listener != null) {
            this.listener.onLogout();
        }
    }

    /**
     * Only stand-alone mode has a float ball to remove.
     */
    public void hideFloatBall() {
        if (!isPluginAvailable()) {
            FloatBallManager.getInstance().remove(currentActivity);
        }
    }

    /**
     * Uses the plugin's logout when it has one; otherwise it shows the SDK's logout dialog, but
     * only on a live activity.
     */
    public void showLogoutDialog(Activity activity) {
        if (isPluginAvailable()) {
            if (this.pluginBridge.isImplemented(248)) {
                this.pluginBridge.logout(activity);
                return;
            }
            LogUtil.e("ZenvoNoPaySDK", "没有实现logout方法");
        }
        if (activity != null && !activity.isFinishing()) {
            new LogoutDialog(activity).show();
        }
    }

    /**
     * Reports the role to the server and, in plugin mode, also to the plugin. The role is cached
     * on the current user only after the server answers with code 1, and createOrder and
     * updateRoleLevel read that cache; server errors are ignored.
     */
    public void setRoleData(Activity act, final String roleId, final String roleName, final int level, final String zoneId, final String zoneName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("zone_id", zoneId);
        params.put("zone_name", zoneName);
        params.put("role_id", roleId);
        params.put("role_level", String.valueOf(level));
        params.put("role_name", roleName);
        // The plugin call is made in addition to the server report, not instead of it.
        if (isPluginAvailable()) {
            if (this.pluginBridge.isImplemented(249)) {
                this.pluginBridge.setRoleData(act, roleId, roleName, level, zoneId, zoneName);
            } else {
                LogUtil.e("ZenvoNoPaySDK", "没有实现setRoleData方法");
            }
        }
        // The request uses the activity passed in, while the response handler is built with the
        // shared currentActivity.
        ApiRequest.post(act, "api/user/report_role", params, new ResponseHandler(currentActivity) {
            @Override
            public void beginOnNetWork() {
            }

            @Override
            public void succeedOnResponse(int errorCode, String response) {
                // Caching only on success means an unreported role never reaches order requests.
                if (errorCode == 1) {
                    RoleInfo roleInfo = new RoleInfo();
                    roleInfo.zoneId = zoneId;
                    roleInfo.zoneName = zoneName;
                    roleInfo.roleId = roleId;
                    roleInfo.roleName = roleName;
                    roleInfo.roleLevel = level;
                    if (PaySdkManager.this.currentUser != null) {
                        PaySdkManager.this.currentUser.setRoleInfo(roleInfo);
                    }
                    LogUtil.e(this.TAG, "角色上传成功");
                }
            }

            @Override
            public void failedOnError(int errorCode, String errorString) {
            }
        });
    }

    /**
     * Expects down_url, version and force_update in data; a missing key is printed and no dialog
     * appears, and nothing is shown while the activity is absent or finishing.
     */
    void showUpdateDialog(JSONObject data) {
        try {
            LogUtil.e("ZenvoNoPaySDK", "UPDATE");
            if (currentActivity != null && !currentActivity.isFinishing()) {
                LogUtil.e("ZenvoNoPaySDK", "UPDATE:" + data);
                new GameUpdateDialog(currentActivity, data.getString("down_url"), data.getString("version"), data.getBoolean("force_update")).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-sends the cached role with only the level changed, so it does nothing until a setRoleData
     * call has succeeded. levelName is only logged.
     */
    public void updateRoleLevel(Activity activity, int newLevel, String levelName) {
        LogUtil.e("ZenvoNoPaySDK", "newest_level:" + newLevel + ",level_name:" + levelName);
        if (this.currentUser != null && this.currentUser.getRoleInfo() != null) {
            RoleInfo currentRole = this.currentUser.getRoleInfo();
            setRoleData(activity, currentRole.roleId, currentRole.roleName, newLevel, currentRole.zoneId, currentRole.zoneName);
        }
    }

    /**
     * Returns an empty string rather than null when no user is online.
     */
    public String getUserId() {
        return isLoggedIn() ? this.currentUser.getUserId() : "";
    }

    public String getSdkVersion() {
        return "5.0.4";
    }

    /**
     * Only records the value as a statistics event; it does not change the SDK's locale.
     */
    public void setLocale(String locale) {
        StatisticsUtil.logCpEvent(locale);
    }

    public void openUserCenter(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, UserCenterActivity.class);
        activity.startActivity(intent);
    }

    public void openSupport(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SupportActivity.class);
        activity.startActivity(intent);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Fetches the push token asynchronously. On success it passes the token to statistics and then
     * subscribes to topics; on failure it logs and subscribes to nothing.
     */
    public void fetchPushToken(final Activity activity) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("ZenvoNoPaySDK", "getInstanceId failed", task.getException());
                    return;
                }
                String token = task.getResult().getToken();
                StatisticsUtil.requestFirePushKey(activity, token);
                Log.d("ZenvoNoPaySDK", "getInstanceId----token--" + token);
                PaySdkManager.this.subscribeTopics();
            }
        });
    }

    /**
     * Subscribes to the "all" topic and to one language topic chosen from the system locale; each
     * result is only logged.
     */
    private void subscribeTopics() {
        String allTopic = "all";
        FirebaseMessaging.getInstance().subscribeToTopic(allTopic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                String msg = "msg all subscribed";
                if (!task.isSuccessful()) {
                    msg = "msg all subscribe_failed";
                }
                Log.d("ZenvoNoPaySDK", "subscribe all Topic---msg:" + msg);
            }
        });
        // Resources.getSystem gives the device locale, not any locale set inside the app.
        Locale locale = Resources.getSystem().getConfiguration().locale;
        String localeTag = locale.getLanguage() + "-" + locale.getCountry();
        String languageTopic = "zh-cn";
        // Exact "zh-CN" gives "zh-cn"; any other tag containing "zh", such as "zh-TW", gives
        // "zh-tw"; a tag containing "en", such as "en-US", gives "zh-us"; anything else, such as
        // "fr-FR", keeps the default "zh-cn".
        if (localeTag.equals("zh-CN")) {
            languageTopic = "zh-cn";
        } else if (localeTag.contains("zh")) {
            languageTopic = "zh-tw";
        } else if (localeTag.contains("en")) {
            languageTopic = "zh-us";
        }
        FirebaseMessaging.getInstance().subscribeToTopic(languageTopic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                String msg = "msg language subscribed";
                if (!task.isSuccessful()) {
                    msg = "msg language subscribe_failed";
                }
                Log.d("ZenvoNoPaySDK", "subscribe language Topic---msg:" + msg);
            }
        });
    }

    /**
     * Logs every extra on the launching intent, then shows a dialog when the extras carry type "1"
     * and a non-empty msg.
     */
    public void handlePushIntent(Activity activity) {
        StringBuilder sb = new StringBuilder();
        if (activity.getIntent().getExtras() != null) {
            for (String key : activity.getIntent().getExtras().keySet()) {
                sb.append("键：" + key + "-值：" + activity.getIntent().getExtras().get(key) + "\n");
            }
            Log.d("ZenvoNoPaySDK", "toastPushMsg:--" + sb.toString());
            String type = (String) activity.getIntent().getExtras().get("type");
            String msg = (String) activity.getIntent().getExtras().get("msg");
            // Both values must be present; any type other than "1" is only logged.
            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(msg) && type.equals("1")) {
                showMessageDialog(msg, activity);
            }
        }
    }

    /**
     * Shows a non-cancelable dialog whose single confirm button closes it; a null message shows
     * nothing.
     */
    private void showMessageDialog(String msg, Activity activity) {
        if (msg != null) {
            new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false).setPositiveButton(getStringByName("anfan_confirm"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).create().show();
        }
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    /**
     * Hands the URL and callback straight to the statistics helper's share-invite request.
     */
    public static void requestWithCallback(Activity activity, String requestUrl, RequestCallback callback) {
        StatisticsUtil.startShareInvite(activity, requestUrl, callback);
    }

    public void shareFacebookContent(Activity activity, Uri contentUri, String topic) {
        Intent intent = new Intent(activity, FacebookShareActivity.class);
        intent.setData(contentUri);
        intent.putExtra("topic", topic);
        activity.startActivity(intent);
    }

    /**
     * The bitmap is first written to a cache file; if that fails the share screen gets a null data
     * URI.
     */
    public void shareFacebookPhoto(Activity activity, Bitmap photo) {
        Intent intent = new Intent(activity, FacebookShareActivity.class);
        intent.setData(saveBitmapToCache(activity, photo));
        activity.startActivity(intent);
    }

    /**
     * The intent data is the stored share URL, and the link argument travels as the "topic" extra.
     */
    public void shareFacebookUrl(Activity activity, String link) {
        Intent intent = new Intent(activity, FacebookShareActivity.class);
        intent.setData(Uri.parse(getShareUrl()));
        intent.putExtra("topic", link);
        activity.startActivity(intent);
    }

    public void openLinkAccount(Activity activity) {
        Intent intent = new Intent(activity, LinkAccountActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the app cache directory, named by the current
     * time in milliseconds, and returns a file URI. Any exception returns null.
     */
    private Uri saveBitmapToCache(Context context, Bitmap photo) {
        File photoFile = new File(context.getCacheDir() + File.separator + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream outStrm = new FileOutputStream(photoFile);
            photo.compress(Bitmap.CompressFormat.JPEG, 100, outStrm);
            outStrm.close();
            // The stream is closed before the URI is returned, so the file is complete when the
            // share screen reads it.
            return Uri.fromFile(photoFile);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Forwards the event name and parameters to the statistics helper; the activity is not used.
     */
    public void trackEvent(Activity activity, String eventName, Map<String, String> params) {
        StatisticsUtil.logEvent(eventName, params);
    }

    /**
     * Forwards every callback to the game's listener unchanged, except onInitSuccess, which also
     * marks the SDK initialized. Both local init and the plugin's init go through this wrapper.
     */
    private class DelegatingListener implements ZenvoNoSDKListener {
        ZenvoNoSDKListener delegate;

        DelegatingListener(ZenvoNoSDKListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onInitSuccess() {
            // The flag is set before the game's callback, so a login started from inside
            // onInitSuccess passes the guard in loginWithSavedUser.
            PaySdkManager.sdkInitialized = true;
            this.delegate.onInitSuccess();
        }

        @Override
        public void onInitFailure(String msg) {
            this.delegate.onInitFailure(msg);
        }

        @Override
        public void onLoginSuccess(String userId, String token) {
            this.delegate.onLoginSuccess(userId, token);
        }

        @Override
        public void onLoginFailure(String msg) {
            this.delegate.onLoginFailure(msg);
        }

        @Override
        public void onLoginCancel() {
            this.delegate.onLoginCancel();
        }

        @Override
        public void onChangeUser() {
            this.delegate.onChangeUser();
        }

        @Override
        public void onLogout() {
            this.delegate.onLogout();
        }

        @Override
        public void onBindAccountSuccess(String msg) {
            this.delegate.onBindAccountSuccess(msg);
        }

        @Override
        public void onRealNameRegister(String msg) {
            this.delegate.onRealNameRegister(msg);
        }

        @Override
        public void onPaySuccess(String orderId, String orderInfoSuccess) {
            this.delegate.onPaySuccess(orderId, orderInfoSuccess);
        }

        @Override
        public void onPayFailure(String msg) {
            this.delegate.onPayFailure(msg);
        }

        @Override
        public void onPayCancel() {
            this.delegate.onPayCancel();
        }

        @Override
        public void onPayUnderway(String from) {
            this.delegate.onPayUnderway(from);
        }
    }
}
