/*
 * Turns one gift JSON object into a GiftInfo whose public fields callers read directly. Every
 * field comes from optString, so an absent key leaves an empty string rather than null.
 */
package com.zenvono.pay.entity;

import org.json.JSONObject;

/**
 * 礼包: {"gift_id","name","content","code","package_name"}; code 为空表示还没领取,
 * package_name 不为空时礼包在该应用中领取
 */
public class GiftInfo {

    public String giftId;
    public String name;
    public String content;
    public String code;
    public String packageName;

    public static GiftInfo fromJson(JSONObject obj) {
        GiftInfo gift = new GiftInfo();
        gift.giftId = obj.optString("gift_id");
        gift.name = obj.optString("name");
        gift.content = obj.optString("content");
        gift.code = obj.optString("code");
        gift.packageName = obj.optString("package_name");
        return gift;
    }
}
