/*
 * Reads one invited friend from JSON but keeps only the role name.
 */
package com.zenvono.pay.entity;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 分享邀请到的好友角色: {"uid","role_id","role_name","role_level","zone_name"}, 保留角色名
 */
public class ShareInviteBean {

    private String roleName;

    /** 没有 role_id 时返回 null */
    public static ShareInviteBean initWithJson(JSONObject obj) {
        // role_id decides whether the entry is valid but is not stored. A missing or empty one
        // gives null, so code building a list from these must skip nulls.
        if (TextUtils.isEmpty(obj.optString("role_id"))) {
            return null;
        }
        ShareInviteBean bean = new ShareInviteBean();
        bean.roleName = obj.optString("role_name");
        return bean;
    }

    public String getRoleName() {
        return roleName;
    }
}
