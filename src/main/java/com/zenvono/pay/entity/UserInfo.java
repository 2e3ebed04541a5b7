/*
 * Holds the signed-in user as parsed from the server's user JSON, plus two fields the JSON never
 * fills: the online state and the current role. parse builds a fresh instance and is the only
 * place that reads fields from JSON; the setters let later code change single fields without
 * reparsing. The class is Serializable with a fixed serialVersionUID, so it can travel in a
 * Bundle, and because RoleInfo is Serializable too the nested role goes with it.
 */
package com.zenvono.pay.entity;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 用户信息, 由服务器返回的用户 JSON 解析而来:
 * {"uid","username","account_name","token","user_type","login_type","avatar","email","fb_bind","google_bind"}
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String uid;
    public String token;
    public String accountName;
    private String userName;
    private int userType;
    private int loginType;
    /** 1 为在线(已登录), 0 为离线 */
    private int onlineState;
    private String avatarUrl;
    private String email;
    private boolean facebookBound;
    private boolean googleBound;
    /**
     * Not part of the JSON; stays null until setRoleInfo is called.
     */
    private RoleInfo roleInfo;

    /**
     * 解析服务器的用户 JSON; 不是 JSON 或没有 uid 时返回 null
     */
    public static UserInfo parse(String json) {
        try {
            // Any exception inside the try, including malformed text or a top-level JSON array, is
            // caught, its stack trace printed, and null returned.
            JSONObject obj = new JSONObject(json);
            UserInfo user = new UserInfo();
            user.uid = obj.optString("uid");
            // uid is checked before any other field is read, so every returned user has a
            // non-empty uid; the token may still be empty.
            if (TextUtils.isEmpty(user.uid)) {
                return null;
            }
            user.token = obj.optString("token");
            user.userName = obj.optString("username");
            user.accountName = obj.optString("account_name");
            // Absent user_type or login_type reads as 0, which matches neither the guest value nor
            // the register and login values noted on the getters.
            user.userType = obj.optInt("user_type");
            user.loginType = obj.optInt("login_type");
            user.avatarUrl = obj.optString("avatar");
            user.email = obj.optString("email");
            // optBoolean accepts a JSON boolean or the strings true and false in any case; a
            // numeric 1 or a missing key reads as false.
            user.facebookBound = obj.optBoolean("fb_bind");
            user.googleBound = obj.optBoolean("google_bind");
            return user;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getUserId() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** 1 为游客 */
    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /** 1 为注册, 2 为登录 */
    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(int onlineState) {
        this.onlineState = onlineState;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isFacebookBound() {
        return facebookBound;
    }

    public void setFacebookBound(boolean facebookBound) {
        this.facebookBound = facebookBound;
    }

    public boolean isGoogleBound() {
        return googleBound;
    }

    public void setGoogleBound(boolean googleBound) {
        this.googleBound = googleBound;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    @Override
    public String toString() {
        // token and avatarUrl are left out, so logging the object does not print the token.
        return "UserInfo{uid=" + uid + ", userName=" + userName + ", accountName=" + accountName + ", userType=" + userType
                + ", loginType=" + loginType + ", onlineState=" + onlineState + ", email=" + email + ", facebookBound="
                + facebookBound + ", googleBound=" + googleBound + ", roleInfo=" + roleInfo + "}";
    }
}
