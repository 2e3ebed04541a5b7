/*
 * Holds one server notice of type text, image or web page, together with its display rule and
 * button. fromJson is the only way to build one, and it rejects a node before reading the other
 * fields. So every Notice that exists has a non-empty id and a type from 1 to 3, and callers must
 * handle a null result.
 */
package com.zenvono.pay.entity;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 公告: type 1 文字, 2 图片, 3 网页; show_rule 0 为每次展示
 */
public class Notice {

    private String id;
    private int type;
    private int showRule;
    private String title;
    private String content;
    private String imageUrl;
    private String url;
    private String buttonText;
    private String action;

    /**
     * 服务器公告节点: {"id","type","show_rule","title","content","image_url","url","button_text","action"};
     * 没有 id 或类型不是 1-3 时返回 null
     */
    public static Notice fromJson(JSONObject node) {
        Notice notice = new Notice();
        notice.id = node.optString("id");
        notice.type = node.optInt("type");
        // Example: type 4, or a missing type that optInt reads as 0, returns null. So does an
        // empty or absent id, even with type 2.
        if (TextUtils.isEmpty(notice.id) || notice.type < 1 || notice.type > 3) {
            return null;
        }
        // An absent show_rule reads as 0 and absent strings read as empty text, so none of the
        // getters return null.
        notice.showRule = node.optInt("show_rule");
        notice.title = node.optString("title");
        notice.content = node.optString("content");
        notice.imageUrl = node.optString("image_url");
        notice.url = node.optString("url");
        notice.buttonText = node.optString("button_text");
        notice.action = node.optString("action");
        return notice;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getShowRule() {
        return showRule;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getButtonText() {
        return buttonText;
    }

    /** 确认按钮的动作, 如 zy://go_charge; 没有时为空串 */
    public String getAction() {
        return action;
    }
}
