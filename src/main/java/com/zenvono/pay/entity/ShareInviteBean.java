package com.zenvono.pay.entity;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 分享邀请到的好友角色: {"uid","role_id","role_name","role_level","zone_name"}
 */
public class ShareInviteBean {

    private String uid;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String zoneName;

    /** 没有 role_id 时返回 null */
    public static ShareInviteBean initWithJson(JSONObject obj) {
        if (obj == null || TextUtils.isEmpty(obj.optString("role_id"))) {
            return null;
        }
        ShareInviteBean bean = new ShareInviteBean();
        bean.uid = obj.optString("uid");
        bean.roleId = obj.optString("role_id");
        bean.roleName = obj.optString("role_name");
        bean.roleLevel = obj.optInt("role_level");
        bean.zoneName = obj.optString("zone_name");
        return bean;
    }

    public String getUid() {
        return uid;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getZoneName() {
        return zoneName;
    }

    @Override
    public String toString() {
        return "ShareInviteBean{uid=" + uid + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", zoneName=" + zoneName + "}";
    }
}
