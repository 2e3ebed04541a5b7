package com.zenvono.commonapi.device;

/**
 * 游戏配置: 由 PaySdkManager 从渠道注释或 meta-data 读入
 */
public class GameConfig {
    /**
     * Empty until read; appId and channelId go with every request.
     */
    public static String appId = "";
    public static String appKey = "";
    public static String channelId = "";
}
