// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessaging (push
// service not served here): topic subscriptions are recorded in subscribedTopics.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseMessaging {

    /** Every topic passed to subscribeToTopic, in call order. */
    public static final List<String> subscribedTopics = Collections.synchronizedList(new ArrayList<String>());

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        subscribedTopics.add(topic);
        // Completes at once, not after Firebase's server answers.
        return Tasks.forResult(null);
    }
}
