// Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult (push service not served here).
package com.google.firebase.iid;

public interface InstanceIdResult {

    /**
     * Lacks Firebase's getId.
     */
    String getToken();
}
