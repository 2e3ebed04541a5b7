package com.zenvono.pay;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;

import java.util.Map;

/**
 *
 * 调用SDK对外接口类
 *
 */
public class ZenvoNoSDK {

    static String TAG = "ZenvoNoSDK";


    /**
     * Method init requires application as argument,
     * call this in your application onCreate
     *
     * @param application 应用的Application
     */
    public static void init(Application application) {
        PaySdkManager.getInstance().initApplication(application);
    }

    /**
     * call sdk Init interface，and set sdk call back listener
     *
     * @param activity
     * @param sdkListener sdk回调监听
     */
    public static void sdkInit(Activity activity, ZenvoNoSDKListener sdkListener) {
        PaySdkManager.getInstance().initSdk(activity, sdkListener);
    }

    /**
     * 调用SDK登录接口(外部显示登录界面)
     *
     * @param hostActivity 外部Activity
     */
    public static void Login(Activity hostActivity) {
        PaySdkManager.getInstance().loginWithSavedUser(hostActivity);
    }

    /***
     * SDK退出获取取消登录接口
     *
     * @param hostActivity 外部Activity
     */
    public static void Logout(Activity hostActivity) {
        PaySdkManager.getInstance().showLogoutDialog(hostActivity);
    }


    /**
     * 调用支付接口,需要外部的CP自己传入参数
     *
     * @param hostActivity 外部Activity
     * @param orderInfo    订单信息
     */
    public static void pay(Activity hostActivity, OrderInfo orderInfo) {
        PaySdkManager.getInstance().pay(hostActivity, orderInfo);
    }

    /**
     * 附带额外字段的支付接口
     *
     * @param hostActivity 外部Activity
     * @param orderInfo    订单信息
     * @param other        额外参数
     */
    public static void pay(Activity hostActivity, OrderInfo orderInfo, String other) {
        PaySdkManager.getInstance().createOrder(hostActivity, orderInfo, other);
    }

    /**
     * 上报游戏角色数据
     *
     * @param hostActivity 外部Activity
     * @param roleid       角色ID
     * @param rolename     角色名称
     * @param level        角色等级
     * @param serverid     服务器ID
     * @param servername   服务器名称
     */
    public static void setRoleData(Activity hostActivity, String roleid, String rolename, int level, String serverid, String servername) {
        PaySdkManager.getInstance().setRoleData(hostActivity, roleid, rolename, level, serverid, servername);
    }

    /**
     * 游戏角色升级
     *
     * @param newLevel 更新后的等级
     */
    public static void roleUpgrade(Activity hostActivity, int newLevel, String levelName) {
        PaySdkManager.getInstance().updateRoleLevel(hostActivity, newLevel, levelName);
    }

    /**
     * 获取OpenId
     *
     * @return openid
     */
    public static String getOpenId() {
        return PaySdkManager.getInstance().getUserId();
    }

    /**
     * 抛出事件自定义给第三方进行处理
     *
     * @param hostActivity 调用activity
     * @param type         事件名称
     * @param exts         事件参数
     */
    public static void onEvent(Activity hostActivity, String type, Map<String, String> exts) {
        PaySdkManager.getInstance().trackEvent(hostActivity, type, exts);
    }

    /**
     * CP传入语言接口
     *
     * @param local 语言
     */
    public static void CPEvent(String local) {
        PaySdkManager.getInstance().setLocale(local);
    }

    /**
     * @功能: 显示用户中心界面
     */
    public static void showUserCenter(Activity activity) {
        PaySdkManager.getInstance().openUserCenter(activity);
    }

    /**
     * 显示客服聊天界面接口
     *
     * @param activity 外部Activity
     */
    public static void showKefuSupport(Activity activity) {
        PaySdkManager.getInstance().openSupport(activity);
    }

    /**
     * Forwards to PaySdkManager.changeAccount with the given activity.
     */
    public static void changeAccount(Activity activity) {
        PaySdkManager.getInstance().changeAccount(activity);
    }

    /**
     * 再游戏内点击账号进行登录接口
     *
     * @param activity 外部Activity
     */
    public static void goClickLogin(Activity activity) {
        PaySdkManager.getInstance().openLoginPage(activity);
    }

    /**
     * 判断玩家是否登录
     */
    public static boolean isLogin() {
        return PaySdkManager.getInstance().isLoggedIn();
    }

    /**
     * 请求接口
     *
     * @param activity
     * @param shareInviteUrl
     * @param callback
     */
    public static void showShareInviteRequest(Activity activity, String shareInviteUrl, RequestCallback callback) {
        PaySdkManager.requestWithCallback(activity, shareInviteUrl, callback);
    }

    /**
     * 显示facebook分享链接弹框
     *
     * @param activity activity
     * @param url      链接地址
     */
    public static void showFacebookShare(Activity activity, String url) {
        PaySdkManager.getInstance().shareFacebookUrl(activity, url);
    }

    /**
     * 分享图片及文字到facebook
     *
     * @param activity  activity
     * @param imagepath 图片路径
     * @param content
     */
    public static void showFacebookShare(Activity activity, Uri imagepath, String content) {
        PaySdkManager.getInstance().shareFacebookContent(activity, imagepath, content);
    }

    /**
     * 分享图片到facebook
     *
     * @param activity activity
     * @param bitmap
     */
    public static void showFacebookShare(Activity activity, Bitmap bitmap) {
        PaySdkManager.getInstance().shareFacebookPhoto(activity, bitmap);
    }

    /**
     * 显示绑定账号接口
     *
     * @param activity 外部activity
     */
    public static void showBindAccount(Activity activity) {
        PaySdkManager.getInstance().openLinkAccount(activity);
    }


    /**
     * 获取SDK版本号
     */
    public static String getSdkVersion() {
        return PaySdkManager.getInstance().getSdkVersion();
    }


    /**
     * 判断sdk是否为调试版本
     *
     * @return true ：调试版本  false：正式版本
     */
    public static boolean isDebugMode() {
        return PaySdkManager.isDebugMode();
    }


    /**
     * 设置调试模式
     *
     * @param isDebug true 为调试模式 ，false 为正式版
     */
    public static void setDebugMode(boolean isDebug) {
        PaySdkManager.setDebugMode(isDebug);
    }

}
