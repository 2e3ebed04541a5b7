/*
 * Covers two user-center features. Invite opens WebActivity on the server's invite URL with the
 * user's token set as a cookie for it, while another URL gets no cookie. Binding signs in through
 * the fake Facebook and Google SDKs, after which the server's user record must hold each id; the
 * Google result is handed back to the center to update its label.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvono.pay.activity.GoogleLoginActivity;
import com.zenvono.pay.activity.LinkAccountActivity;
import com.zenvono.pay.activity.UserCenterActivity;
import com.zenvono.pay.activity.WebActivity;

import org.cocos2dx.service.SdkService;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Invite; bind accounts. */
public class InviteBindJobTest extends SdkTestBase {

    /**
     * Relaunches, logs in, and opens the user center, so each test starts from a fresh center.
     */
    private UserCenterActivity openCenter() {
        relaunch();
        login();
        SdkService.getInstance().showUserCenter();
        return openNext(UserCenterActivity.class);
    }

    @Test
    public void inviteOpensInviteLink() {
        server.state.inviteUrl = "http://127.0.0.1/invite?code=7";
        openCenter().findViewByName("ll_invite").performClick();
        WebActivity web = openNext(WebActivity.class);
        // The web view loads the invite URL that the server returned.
        assertEquals(server.state.inviteUrl, shadowOf((WebView) web.findViewByName("wv_web")).getLastLoadedUrl());
        assertEquals("token=" + PaySdkManager.getInstance().getCurrentUser().getToken(),
                CookieManager.getInstance().getCookie(server.state.inviteUrl));
        // Any other URL opened in WebActivity gets no token cookie.
        Robolectric.buildActivity(WebActivity.class, new Intent(app(), WebActivity.class).putExtra("url", "http://example.com/")).setup();
        assertNull(CookieManager.getInstance().getCookie("http://example.com/"));
    }

    @Test
    public void bindsFacebookThenGoogle() throws Exception {
        // Both providers are switched on at the server before the center opens.
        server.state.facebookEnabled = true;
        server.state.googleEnabled = true;
        UserCenterActivity center = openCenter();
        SdkService.getInstance().fbBind();
        openNext(LinkAccountActivity.class).findViewByName("rl_link_facebook").performClick();
        idle();
        // The id of the latest fake Facebook sign-in is the one the server must now store.
        String facebookId = LoginManager.signIns.get(LoginManager.signIns.size() - 1).getUserId();
        assertEquals(facebookId, serverUser().getString("facebook_id"));
        assertTrue(scripts().contains("jsbHelper.event.emit('cbFbBingSuccess',{\"state\":\"1\"});"));

        center.findViewByName("gp_bind").performClick();
        // The center starts GoogleLoginActivity, and the test builds that screen from the same
        // intent.
        Intent request = nextStarted();
        GoogleLoginActivity google = Robolectric.buildActivity(GoogleLoginActivity.class, request).setup().get();
        idle();
        assertEquals(GoogleSignIn.account.getId(), serverUser().getString("google_id"));
        // The Google id must appear in no Firebase event and no Adjust record.
        assertFalse((FirebaseAnalytics.loggedEvents + " " + Adjust.trackedEvents).contains(GoogleSignIn.account.getId()));
        // Feeds the sign-in screen's result back to the center, as the system would, so that its
        // bind label updates.
        shadowOf(center).receiveResult(request, shadowOf(google).getResultCode(), shadowOf(google).getResultIntent());
        assertEquals(PaySdkManager.getStringByName("af_bind"), ((TextView) center.findViewByName("gp_tv_bind")).getText());
    }
}
