// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessaging (push
// service not served here): topic subscriptions are recorded in subscribedTopics.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class FirebaseMessaging {

    /** Every topic passed to subscribeToTopic, in call order. */
    public static final List<String> subscribedTopics = Collections.synchronizedList(new ArrayList<String>());

    private static final Pattern TOPIC_PATTERN = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /** Records the topic; a name FCM would refuse gives a failed task and is not recorded. */
    public Task<Void> subscribeToTopic(String topic) {
        if (topic == null || !TOPIC_PATTERN.matcher(topic).matches()) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        subscribedTopics.add(topic);
        return Tasks.forResult(null);
    }
}
