/*
 * Collects device facts for the SDK: init snapshots the screen's pixel size, loads a persisted
 * device id from ConfigPrefs under "uuid" (or builds one from ANDROID_ID plus Build.SERIAL and
 * saves it), and reads the app's version name into public static fields. The remaining methods are
 * stateless helpers that read display metrics, the package manager or Build on each call. init
 * must run before the static fields are read; until then they hold empty strings or zero.
 */
package com.zenvono.commonapi.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zenvono.pay.utils.ConfigPrefs;
import com.zenvono.pay.utils.LogUtil;

/**
 * 获取手机信息工具类
 */
public class DeviceUtil {

    private static String TAG = "PhoneUtil";

    public static String deviceId = "";
    public static String cachedDeviceId = "";
    public static String versionName = "";

    public static int screenWidth;
    public static int screenHeight;

    /**
     * dp和px转换
     *
     * @param context
     * @param dpValue
     * @return int
     */
    public static int dpToPx(Context context, int dpValue) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // densityDpi / 160 is the scale from dp to pixels, and adding .5 before the int cast
        // rounds to the nearest pixel. For example, 45 dp at 480 dpi gives 45 * 3.0 + .5 = 135.5,
        // which becomes 135.
        return (int) (dpValue * (displayMetrics.densityDpi / 160f) + .5);
    }

    public static void init(Context context) {

        // These are one-time snapshots that are not refreshed on rotation. getScreenWidth and
        // getScreenHeight read the live metrics instead.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        String localUUID = ConfigPrefs.getString(context, "uuid", "");
        // The id is generated only when nothing is stored, so it stays the same across launches
        // even if the inputs it was built from change later.
        if (TextUtils.isEmpty(localUUID)) {
            localUUID = generateDeviceId(context);
            ConfigPrefs.saveString(context, "uuid", localUUID);
        }
        deviceId = localUUID;
        // cachedDeviceId starts out equal to deviceId, and both come from the same stored value.
        cachedDeviceId = deviceId;

        LogUtil.e(TAG, "imei:" + deviceId);

        versionName = getVersionName(context);
    }

    /**
     * 获取手机屏幕宽度
     *
     * @param context
     * @return int
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取手机屏幕高度
     *
     * @param context
     * @return int
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取软件版本名称
     *
     * @param context
     * @return String
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        // If the package lookup throws NameNotFoundException, the method returns the empty string
        // it started with.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * 判断包是否安装
     *
     * @param context
     * @param packageName
     * @return boolean
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        // Any exception from the lookup, not only "not found", leaves packageInfo null and yields
        // false.
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {

        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 生成设备ID
     *
     * @param context
     * @return String
     */
    public static String generateDeviceId(Context context) {
        // The id source is ANDROID_ID text followed by the build serial. The HashUtil result is
        // lowercased, and if hashing throws, the raw concatenation is returned instead.
        String src = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + android.os.Build.SERIAL;
        try {
            return HashUtil.hash(src).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return src;
        }
    }

    /**
     * 获取设备信息
     *
     * @return String
     */
    public static String getDeviceInfo() {
        // Builds a readable line with Chinese labels from the model name, the numeric SDK level
        // and the release string.
        return "手机型号:" + android.os.Build.MODEL + ",SDK版本:" + android.os.Build.VERSION.SDK_INT + ",系统版本:" + android.os.Build.VERSION.RELEASE;
    }

}
