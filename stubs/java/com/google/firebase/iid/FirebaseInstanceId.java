// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (push service not served here):
// the push token is a settable static; getInstanceId completes through the real Tasks API.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    /** The token getInstanceId gives; null makes getInstanceId fail as when the service is unreachable. */
    public static volatile String token = "fcm-" + UUID.randomUUID().toString().replace("-", "");

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String current = token;
        if (current == null) {
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        return Tasks.<InstanceIdResult>forResult(() -> current);
    }
}
