/*
 * Covers push, invites and Facebook sharing. Login sends the Firebase token with the uid and
 * subscribes to the all topic. A new-token intent then replaces the stored token, and a message of
 * type 1 posts a notification and shows its msg in an alert, as does launching the game with such
 * extras. Invite requests go through ZenvoNoSDK with a callback that collects results or error
 * messages in answers. The share tests request invites first, and each share opens
 * FacebookShareActivity and returns the latest ShareDialog content.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.activity.FacebookShareActivity;
import com.zenvono.pay.entity.ShareInviteBean;
import com.zenvono.pay.service.MyFirebaseMessagingService;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Push; share invite; Facebook share. */
public class PushShareJobTest extends SdkTestBase {

    /**
     * Holds results and error messages from requestInvites in call order. JUnit makes a new
     * instance for each test, so each test starts with an empty list.
     */
    private final List<Object> answers = new ArrayList<>();

    private static void deliver(Intent intent) {
        // Creates the messaging service with the intent and starts it with that intent as its
        // command. idle() then waits for any request it made.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        idle();
    }

    private static String lastMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void requestInvites(String roleId) {
        // The role id picks the invite list on the server, while an empty id ends in failedOnError
        // with a message.
        ZenvoNoSDK.showShareInviteRequest(game, roleId, new RequestCallback<Object>() {
            public void beginOnNetWork() {
            }

            public void succeedOnResult(Object result) {
                answers.add(result);
            }

            public void failedOnError(int code, String msg) {
                answers.add(msg);
            }
        });
        idle();
    }

    private static Object shared(Runnable share) {
        share.run();
        openNext(FacebookShareActivity.class);
        // Returns the last content handed to ShareDialog, which is a link or photo share depending
        // on which overload ran.
        return ShareDialog.shared.get(ShareDialog.shared.size() - 1);
    }

    @Test
    public void pushTokensTopicsAndMessages() throws Exception {
        login();
        JSONObject sent = server.state.pushTokens.values().iterator().next();
        // Token and uid are compared as one string, so a mismatch shows both values.
        assertEquals(FirebaseInstanceId.token + " " + PaySdkManager.getInstance().getUserId(),
                sent.get("push_token") + " " + sent.get("uid"));
        assertTrue(FirebaseMessaging.subscribedTopics.contains("all"));
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "fcm-new"));
        // The new token is stored under the same device id key, replacing the old one.
        assertEquals("fcm-new", server.state.pushTokens.get(sent.getString("device_id")).get("push_token"));

        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("gcm.notification.title", "Event")
                .putExtra("gcm.notification.body", "Double gems").putExtra("type", "1").putExtra("msg", "Come back"));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Double gems", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Come back", lastMessage());
        // A launch intent with type and msg, as when opening the game from a push, also shows the
        // msg in an alert.
        Robolectric.buildActivity(AppActivity.class, new Intent(app(), AppActivity.class)
                .putExtra("type", "1").putExtra("msg", "Opened from push")).setup();
        idle();
        assertEquals("Opened from push", lastMessage());
    }

    @Test
    public void inviteListAndShareUrl() throws Exception {
        // Role r7 has one invitee, whose fields become the ShareInviteBean read below.
        server.state.invites.put("r7", Collections.singletonList(new JSONObject().put("uid", "9").put("role_id", "r9")
                .put("role_name", "Ann").put("role_level", 12).put("zone_name", "S1")));
        server.state.shareUrl = "http://127.0.0.1/share/r7";
        login();
        requestInvites("r7");
        // An empty role id gives the error message as the second answer.
        requestInvites("");
        assertEquals("Ann", ((ShareInviteBean) ((List<?>) answers.get(0)).get(0)).getRoleName());
        assertEquals("roleId is null", answers.get(1));
        assertEquals(server.state.shareUrl, PaySdkManager.getShareUrl());
    }

    @Test
    public void facebookShares() {
        server.state.shareUrl = "http://127.0.0.1/share/r7";
        login();
        requestInvites("r7");
        ShareLinkContent link = (ShareLinkContent) shared(() -> ZenvoNoSDK.showFacebookShare(game, "Join me"));
        // The link share uses the server's share URL as content and the text as its quote.
        assertEquals(server.state.shareUrl + " Join me", link.getContentUrl() + " " + link.getQuote());
        SharePhoto photo = ((SharePhotoContent) shared(() -> ZenvoNoSDK.showFacebookShare(game,
                Uri.parse("file:///sdcard/shot.png"), "My castle"))).getPhotos().get(0);
        assertEquals("file:///sdcard/shot.png My castle", photo.getImageUrl() + " " + photo.getCaption());
        // The bitmap share is written to a file first, and the photo's URL points at that file,
        // which must be non-empty.
        photo = ((SharePhotoContent) shared(() -> ZenvoNoSDK.showFacebookShare(game,
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))).getPhotos().get(0);
        assertTrue(new File(photo.getImageUrl().getPath()).length() > 0);
    }
}
