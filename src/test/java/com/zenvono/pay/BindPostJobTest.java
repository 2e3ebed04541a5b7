/*
 * Logs in and reports a role through RoleReportJobTest.submit. It then checks that
 * SdkService.bingPost returns the server's answer, whose data holds the zone id as sid and the
 * role id as uid, and that the server recorded exactly one bind with those values.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;

import org.cocos2dx.service.SdkService;
import org.json.JSONObject;
import org.junit.Test;

/** SdkService.bingPost sends the reported role's sid and uid. */
public class BindPostJobTest extends SdkTestBase {

    @Test
    public void bindPostSendsSidAndUidAndReturnsAnswer() throws Exception {
        login();
        RoleReportJobTest.submit("loginGameRole", "{roleId:'r1',roleName:'Ann',roleLevel:3,zoneId:'z1',zoneName:'Zone 1'}");
        JSONObject answer = new JSONObject(SdkService.bingPost());
        assertEquals("{\"sid\":\"z1\",\"uid\":\"r1\"}", answer.getJSONObject("data").toString());
        assertEquals("[{\"sid\":\"z1\",\"uid\":\"r1\"}]", server.state.gameBinds.toString());
    }
}
