/*
 * Serializable holder for a player's zone and role, filled by writing its fields directly.
 * roleLevel defaults to 0, and toString prints unset strings as null.
 */
package com.zenvono.pay.entity;

import java.io.Serializable;

/**
 * 游戏角色: 区服与角色信息
 */
public class RoleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String zoneId;
    public String zoneName;
    public String roleId;
    public String roleName;
    public int roleLevel;

    @Override
    public String toString() {
        return "RoleInfo{zoneId=" + zoneId + ", zoneName=" + zoneName + ", roleId=" + roleId + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + "}";
    }
}
