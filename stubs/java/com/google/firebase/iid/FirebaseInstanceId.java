// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (push service not served here):
// the push token is a static; getInstanceId completes with it through the real Tasks API.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    /** The token getInstanceId gives. */
    public static final String token = "fcm-" + UUID.randomUUID().toString().replace("-", "");

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.<InstanceIdResult>forResult(() -> token);
    }
}
