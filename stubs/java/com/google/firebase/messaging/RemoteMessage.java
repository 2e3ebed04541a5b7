// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage (push service
// not served here): a received push held as the Bundle FCM delivers, with the members the SDK calls.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

public class RemoteMessage {

    private static final String KEY_TITLE = "gcm.notification.title";
    private static final String KEY_BODY = "gcm.notification.body";

    private final Bundle bundle;

    /**
     * The bundle as FCM delivers it: "from", the data keys at the top level and the notification
     * under "gcm.notification.title", "gcm.notification.body" (and extra "gcm.notification.*" keys).
     */
    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    /** Null when the message carries no notification (data message). */
    public Notification getNotification() {
        if (!bundle.containsKey(KEY_TITLE) && !bundle.containsKey(KEY_BODY)) {
            return null;
        }
        return new Notification(bundle.getString(KEY_TITLE), bundle.getString(KEY_BODY));
    }

    /** The message as the intent FCM hands to the app: the whole bundle as extras. */
    public Intent toIntent() {
        return new Intent().putExtras(bundle);
    }

    /**
     * Only title and body, unlike FCM's Notification, which also gives icon, sound and more.
     */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
