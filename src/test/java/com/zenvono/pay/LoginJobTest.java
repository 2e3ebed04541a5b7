package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvono.pay.database.AccountManager;
import com.zenvono.pay.entity.UserInfo;

import org.json.JSONObject;
import org.junit.Test;

/** J2: login. */
public class LoginJobTest extends SdkTestBase {

    @Test
    public void firstRunLogsInAsTourist() throws Exception {
        login();
        UserInfo user = PaySdkManager.getInstance().getCurrentUser();
        assertEquals(1, user.getUserType());
        JSONObject cbLogin = new JSONObject().put("state", "1").put("uid", user.getUserId()).put("token", user.getToken());
        assertTrue(scripts().contains("jsbHelper.event.emit('cbLogin'," + cbLogin + ");"));
        assertEquals(user.getUserId(), AccountManager.getInstance(app()).getUsers().get(0).getUserId());
        assertTrue(PaySdkManager.floatBallShown);
        assertEquals(1, server.state.requestsTo("api/notice/list").size());
        assertFalse(server.state.requestsTo("api/user/tourist_login").isEmpty());
    }
}
