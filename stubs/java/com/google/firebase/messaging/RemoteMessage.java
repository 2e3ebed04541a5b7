// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage (push service
// not served here): a received push held as the Bundle FCM delivers, with the members the SDK calls.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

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

    /** Data payload: every key that is not FCM's own ("from", "google.*", "gcm.*", "collapse_key", "message_type"). */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (key.equals("from") || key.equals("collapse_key") || key.equals("message_type")
                    || key.startsWith("google.") || key.startsWith("gcm.")) {
                continue;
            }
            Object value = bundle.get(key);
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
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

    /** Builds a message for the start and tests: data map plus an optional notification. */
    public static class Builder {
        private final Bundle bundle = new Bundle();

        public Builder(String from) {
            bundle.putString("from", from);
        }

        public Builder setData(Map<String, String> data) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            return this;
        }

        public Builder addData(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        /** Sets the notification; extra notification keys go in as "gcm.notification.<key>" with addData. */
        public Builder setNotification(String title, String body) {
            bundle.putString(Notification.KEY_TITLE, title);
            bundle.putString(Notification.KEY_BODY, body);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(bundle);
        }
    }
}
