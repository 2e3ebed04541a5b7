// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage (push service
// not served here): a received push held as the Bundle FCM delivers, with the members the SDK calls.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

public class RemoteMessage {

    private final Bundle bundle;
    private Notification notification;

    /**
     * The bundle as FCM delivers it: "from", the data keys at the top level and the notification
     * under "gcm.notification.title", "gcm.notification.body" (and extra "gcm.notification.*" keys).
     */
    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : new Bundle(bundle);
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    /** Null when the message carries no notification (data message). */
    public Notification getNotification() {
        if (notification == null && (bundle.containsKey(Notification.KEY_TITLE)
                || bundle.containsKey(Notification.KEY_BODY))) {
            notification = new Notification(bundle.getString(Notification.KEY_TITLE),
                    bundle.getString(Notification.KEY_BODY));
        }
        return notification;
    }

    /** The message as the intent FCM hands to the app: the whole bundle as extras. */
    public Intent toIntent() {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        return intent;
    }

    public static class Notification {
        static final String KEY_TITLE = "gcm.notification.title";
        static final String KEY_BODY = "gcm.notification.body";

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
