/*
 * Holds a game's app id and app key, filled either by the two-argument constructor or by the two
 * setters.
 */
package com.zenvono.pay.entity;

/**
 * 游戏的 appId 与 appKey
 */
public class AppConfig {

    private String appId;
    private String appKey;

    public AppConfig() {
    }

    public AppConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
