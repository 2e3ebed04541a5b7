/*
 * Contract for the optional aggregation plugin, covering init, login, account change, logout, pay
 * and role reporting. Every call except initApplication takes the current Activity, and
 * isImplemented lets callers check a feature number before invoking it.
 */
package com.zenvono.pay.plugin;

import android.app.Activity;
import android.app.Application;

import com.zenvono.pay.inter.ZenvoNoSDKListener;

/**
 * 聚合插件(com.zenvono.sdk.Sdk, 可选, 通过反射加载)实现的接口
 */
public interface PluginBridge {

    /** 插件是否实现了编号为 method 的功能 */
    boolean isImplemented(int method);

    void initApplication(Application application);

    void init(Activity activity, ZenvoNoSDKListener listener);

    void login(Activity activity);

    void changeAccount(Activity activity);

    void logout(Activity activity);

    void pay(Activity activity, PayParams params);

    void setRoleData(Activity activity, String roleId, String roleName, int level, String zoneId, String zoneName);
}
