/*
 * Checks the query methods. Before login the openId is empty and isLogin is false, and after login
 * the openId is the current user's id. The version string is fixed, and debug mode follows each
 * setDebugMode call.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** OpenId, login state, SDK version and debug mode. */
public class QueriesJobTest extends SdkTestBase {

    @Test
    public void queriesAnswerTheSdkState() {
        assertEquals("", ZenvoNoSDK.getOpenId());
        assertFalse(ZenvoNoSDK.isLogin());
        login();
        assertEquals(PaySdkManager.getInstance().getCurrentUser().getUserId(), ZenvoNoSDK.getOpenId());
        assertTrue(ZenvoNoSDK.isLogin());
        assertEquals("5.0.4", ZenvoNoSDK.getSdkVersion());
        ZenvoNoSDK.setDebugMode(true);
        assertTrue(ZenvoNoSDK.isDebugMode());
        ZenvoNoSDK.setDebugMode(false);
        assertFalse(ZenvoNoSDK.isDebugMode());
    }
}
