/*
 * Replaces the server's login answers with user JSON that lacks a uid or is not JSON at all. Each
 * such login must report state 0 to the script; the tourist case saves no account, and the token
 * case leaves the open id empty while still opening the token login screen.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvono.pay.activity.LoginUseTokenActivity;
import com.zenvono.pay.database.AccountManager;

import org.json.JSONObject;
import org.junit.Test;

/** Logins whose user JSON UserInfo.parse refuses (no uid, not JSON) fail. */
public class LoginRulesTest extends SdkTestBase {

    private static final String FAILED = "jsbHelper.event.emit('cbLogin',{\"state\":\"0\"});";

    @Test
    public void unparsableUsersFailTheLogin() throws Exception {
        // A reply with username and token but no uid.
        server.route("api/user/tourist_login", req -> new JSONObject().put("username", "x").put("token", "t"));
        login();
        assertEquals(FAILED, lastScript());
        assertTrue(AccountManager.getInstance(app()).getUsers().isEmpty());
        savedAccount();
        // A body that is not valid JSON.
        server.route("api/user/token_login", req -> "{uid");
        login();
        assertEquals(FAILED, lastScript());
        assertEquals("", ZenvoNoSDK.getOpenId());
        openNext(LoginUseTokenActivity.class);
    }
}
