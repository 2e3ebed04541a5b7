/*
 * Builds one game entry from a JSON object. It fills the download fields of DownloadItem through
 * that class's setters and keeps the icon, type, size and info in its own fields.
 */
package com.zenvono.pay.entity;

import com.game.alarm.download.DownloadItem;

import org.json.JSONObject;

/**
 * 游戏列表中的一个游戏:
 * {"id","name","download_url","package_name","version_code","icon","type","size"(字节),"info"}
 */
public class GameInfo extends DownloadItem {

    private String iconUrl;
    private String type;
    private String size;
    private String info;

    /**
     * Missing keys do not throw: text fields become empty strings and the version code becomes 0.
     */
    public static GameInfo fromJson(JSONObject obj) {
        GameInfo game = new GameInfo();
        game.setId(obj.optString("id"));
        game.setName(obj.optString("name"));
        game.setDownloadUrl(obj.optString("download_url"));
        game.setPackageName(obj.optString("package_name"));
        game.setVersionCode(obj.optInt("version_code"));
        game.iconUrl = obj.optString("icon");
        game.type = obj.optString("type");
        // The size is read as a number and stored as its decimal text, so 1048576 gives "1048576"
        // and a missing or non-numeric size gives "0".
        game.size = String.valueOf(obj.optLong("size"));
        game.info = obj.optString("info");
        return game;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getType() {
        return type;
    }

    /** 安装包大小, 字节数的文本 */
    public String getSize() {
        return size;
    }

    public String getInfo() {
        return info;
    }
}
