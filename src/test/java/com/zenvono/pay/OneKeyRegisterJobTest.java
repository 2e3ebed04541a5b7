/*
 * Takes a logged-in player through the account switch to one-key registration, checks that the
 * screen shows the username and password the server created, and checks that entering logs in with
 * that account. A second test turns Facebook on at the server and relaunches the game. It then
 * binds Facebook from the visitor screen and checks the id stored for the user and the success
 * toast.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.login.LoginManager;
import com.zenvono.pay.activity.LoginOneKeyActivity;
import com.zenvono.pay.activity.LoginUseTokenActivity;
import com.zenvono.pay.activity.VisitorLoginActivity;

import org.cocos2dx.service.SdkService;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** One-key registration from the login screen. */
public class OneKeyRegisterJobTest extends SdkTestBase {

    @Test
    public void oneKeyAccountIsShownThenLoggedIn() throws Exception {
        login();
        // Switching opens the token login screen, and its other-account link leads on to the
        // one-key screen.
        SdkService.getInstance().doSwitchLogin();
        click(openNext(LoginUseTokenActivity.class), "tv_other_account");
        LoginOneKeyActivity register = openNext(LoginOneKeyActivity.class);
        click(register, "btn_one_key_register");
        VisitorLoginActivity shown = openNext(VisitorLoginActivity.class);
        JSONObject account = server.state.users.get("10002");
        assertEquals(account.getString("username"), text(shown, "tv_username"));
        assertEquals(account.getString("password"), text(shown, "tv_pwd"));
        click(shown, "btn_enter");
        // Entering logs in asynchronously. Each poll moves the main looper's clock on by 100 ms so
        // that delayed posts run, until the openId equals the new account's uid.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return account.getString("uid").equals(ZenvoNoSDK.getOpenId());
        });
        idle();
        // The login result reaches the game as a script that carries the new uid.
        assertTrue(lastScript().contains("\"uid\":\"" + account.getString("uid")));
        // Both the one-key screen and the screen showing the account close once the player has
        // entered.
        assertTrue(register.isFinishing() && shown.isFinishing());
    }

    @Test
    public void facebookBoundFromScreenWithoutAccount() throws Exception {
        server.state.facebookEnabled = true;
        // Relaunching makes the SDK start again with Facebook enabled at the server.
        relaunch();
        login();
        click(Robolectric.buildActivity(VisitorLoginActivity.class).setup().get(), "btn_bind_facebook");
        // The user id of the latest Facebook sign-in must be the one the server saved on the
        // logged-in user.
        assertEquals(LoginManager.signIns.get(LoginManager.signIns.size() - 1).getUserId(), serverUser().getString("facebook_id"));
        assertEquals(PaySdkManager.getStringByName("af_bind_success"), ShadowToast.getTextOfLatestToast());
    }
}
