/*
 * Submits role events through SdkService.doSubmit, which takes a key and a JSON string value. It
 * checks the role the server stores and the role fields that a later order carries. RefusalJobTest
 * also uses submit() to trigger a role report.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;

import org.cocos2dx.service.SdkService;
import org.json.JSONObject;
import org.junit.Test;

/** Role report through doSubmit, carried by later orders. */
public class RoleReportJobTest extends SdkTestBase {

    static void submit(String key, String val) throws Exception {
        SdkService.getInstance().doSubmit(new JSONObject().put("key", key).put("val", val));
        idle();
    }

    @Test
    public void reportedRoleAndLevelReachServerAndOrders() throws Exception {
        login();
        submit("loginGameRole", "{roleId:'r1',roleName:'Ann',roleLevel:3,zoneId:'z1',zoneName:'Zone 1'}");
        submit("playerLvup", "{roleLevel:5,roleName:'Ann',roleId:'r1',zoneId:'z1'}");
        submit("loginGameRole", "{roleId:'r2',roleLevel:9,zoneId:'z2',zoneName:'Zone 2'}");
        // Three submits make two report_role requests. The stored role is r1 with the level-up's
        // level 5, not the later r2 entry.
        assertEquals(2, server.state.requestsTo("api/user/report_role").size());
        assertEquals("{\"zone_id\":\"z1\",\"zone_name\":\"Zone 1\",\"role_id\":\"r1\",\"role_name\":\"Ann\",\"role_level\":5}",
                serverUser().getJSONObject("role").toString());
        // The pay call gives zone and role id, but no role name or level. The order's Ann and 5
        // therefore come from the reported role.
        SdkService.getInstance().doPay(new JSONObject().put("serverId", "z1").put("uid", "r1").put("callBackInfo", "cp1").put("proid", "gem_60"));
        idle();
        JSONObject order = server.state.lastOrderOf(ZenvoNoSDK.getOpenId());
        assertEquals("cp1 r1 Ann 5 z1", order.get("cp_order_id") + " " + order.get("role_id") + " " + order.get("role_name") + " "
                + order.get("role_level") + " " + order.get("zone_id"));
    }
}
