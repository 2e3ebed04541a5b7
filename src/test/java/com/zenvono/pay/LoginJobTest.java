/*
 * Checks login across runs against the test server. The first login creates a tourist, stores it
 * in the app database and reports cbLogin to the script. Later logins create a new tourist unless
 * a saved account exists, which logs in by token. Also covers a tourist saved without external
 * storage, and a refused token that opens the token login screen.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.zenvono.pay.database.AccountManager;

import com.zenvono.pay.activity.LoginUseTokenActivity;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.StorageDirs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** Login, first run and later ones. */
public class LoginJobTest extends SdkTestBase {

    @Test
    public void firstRunLogsInAsTourist() throws Exception {
        login();
        UserInfo user = PaySdkManager.getInstance().getCurrentUser();
        assertEquals(1, user.getUserType());
        // The cbLogin payload must carry state 1, the uid and the token.
        JSONObject cbLogin = new JSONObject().put("state", "1").put("uid", user.getUserId()).put("token", user.getToken());
        assertTrue(scripts().contains("jsbHelper.event.emit('cbLogin'," + cbLogin + ");"));
        assertEquals(user.getUserId(), AccountManager.getInstance(app()).getUsers().get(0).getUserId());
        // The database lives in app storage and not under the external root dir.
        assertTrue(app().getDatabasePath("zenvono.db").exists());
        assertFalse(new File(StorageDirs.rootDir, "zenvono.db").exists());
        assertTrue(PaySdkManager.floatBallShown);
        assertEquals(1, server.state.requestsTo("api/notice/list").size());
        assertFalse(server.state.requestsTo("api/user/tourist_login").isEmpty());
    }

    @Test
    public void laterRunsLogInTouristAnewAndSavedAccountByToken() throws Exception {
        login();
        // Reads the app's registered lifecycle callbacks so the test can check that a second login
        // adds none.
        List<?> lifecycleCallbacks = ReflectionHelpers.getField(app(), "mActivityLifecycleCallbacks");
        int registered = lifecycleCallbacks.size();
        String tourist = ZenvoNoSDK.getOpenId();
        login();
        assertEquals(registered, lifecycleCallbacks.size());
        assertEquals(2, server.state.requestsTo("api/user/tourist_login").size());
        assertFalse(tourist.equals(ZenvoNoSDK.getOpenId()));
        // bob is saved and becomes the account that the next login uses by token.
        UserInfo bob = savedAccount();
        login();
        assertEquals(bob.getToken(), server.state.requestsTo("api/user/token_login").get(0).getString("login_token"));
        assertEquals(bob.getUserId(), ZenvoNoSDK.getOpenId());
        assertTrue(lastScript().contains("\"uid\":\"" + bob.getUserId()));
    }

    @Test
    public void touristSavedWithoutExternalStorage() throws Exception {
        // Storage is unmounted and the AccountManager singleton cleared, so the singleton is
        // rebuilt under that state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ReflectionHelpers.setStaticField(AccountManager.class, "instance", null);
        login();
        assertEquals(uid(), AccountManager.getInstance(app()).getUsers().get(0).getUserId());
    }

    @Test
    public void refusedTokenOpensTokenLoginForThatUser() throws Exception {
        login();
        UserInfo bob = savedAccount();
        // From here the server refuses bob's token.
        server.state.revokeToken(bob.getToken());
        login();
        // Refused token: cbLogin reports state 0, and the token screen opens with bob's name and
        // carries the token.
        assertTrue(lastScript().contains("{\"state\":\"0\"}"));
        LoginUseTokenActivity screen = openNext(LoginUseTokenActivity.class);
        assertEquals("bob", text(screen, "tv_token_account"));
        assertEquals(bob.getToken(), screen.getIntent().getStringExtra("token"));
    }
}
