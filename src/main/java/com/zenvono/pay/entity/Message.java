/*
 * Parses one inbox message from JSON into a read-only record. The one exception is the read flag,
 * which setRead can change locally without reparsing.
 */
package com.zenvono.pay.entity;

import org.json.JSONObject;

/**
 * 站内消息: {"id","title","content","image_url","is_read"}
 */
public class Message {

    private String id;
    private String title;
    private String content;
    private String imageUrl;
    private boolean read;

    public static Message fromJson(JSONObject obj) {
        Message message = new Message();
        message.id = obj.optString("id");
        message.title = obj.optString("title");
        message.content = obj.optString("content");
        message.imageUrl = obj.optString("image_url");
        // Only a numeric 1 counts as read; 0, 2, a missing key or a JSON boolean all give false.
        message.read = obj.optInt("is_read") == 1;
        return message;
    }

    public String getId() {
        return id;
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

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
