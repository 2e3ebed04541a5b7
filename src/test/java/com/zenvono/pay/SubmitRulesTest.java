/*
 * Checks which submitted role fields reach the bind post: after a login, each submit is followed
 * by reading the sid and uid that SdkService.bingPost would send.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.service.SdkService;
import org.json.JSONObject;
import org.junit.Test;

/** SdkService.doSubmit: each key's sid and uid as the bind post then sends them. */
public class SubmitRulesTest extends SdkTestBase {

    /**
     * Returns sid then uid from the post's "data" object, so the first case reads zoneId z1 as sid
     * and roleId r1 as uid, giving "z1 r1".
     */
    private static String bindAfter(String key, String val) throws Exception {
        RoleReportJobTest.submit(key, val);
        JSONObject sent = new JSONObject(SdkService.bingPost()).getJSONObject("data");
        return sent.getString("sid") + " " + sent.getString("uid");
    }

    @Test
    public void everyKeyKeepsSidAndUidUnlessFieldsAreMissing() throws Exception {
        login();
        assertEquals("z1 r1", bindAfter("createrole", "{roleId:'r1',zoneId:'z1'}"));
        assertEquals("z2 r2", bindAfter("rename", "{roleId:'r2',zoneId:'z2'}"));
        // Neither createrole nor rename sent a request to the report_role endpoint.
        assertTrue(server.state.requestsTo("api/user/report_role").isEmpty());
        // A playerLvup with only zoneId moves sid to z3 and keeps uid r2.
        assertEquals("z3 r2", bindAfter("playerLvup", "{zoneId:'z3',roleLevel:4}"));
        // A createrole with roleId but no zoneId, and then a body that is not valid JSON, both
        // leave "z3 r2" unchanged.
        assertEquals("z3 r2", bindAfter("createrole", "{roleId:'r4'}"));
        assertEquals("z3 r2", bindAfter("loginGameRole", "{roleId"));
    }
}
