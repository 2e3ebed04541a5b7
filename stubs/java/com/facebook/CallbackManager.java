/*
 * Stand-in for the Facebook SDK's com.facebook.CallbackManager (not served here). The real one
 * routes the Facebook screens' activity results to the registered callbacks; here no Facebook
 * screen is started, so it only keeps the callbacks registered on it.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    private final Map<Object, FacebookCallback<?>> callbacks = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(Object owner, FacebookCallback<?> callback) {
        callbacks.put(owner, callback);
    }

    public FacebookCallback<?> getCallback(Object owner) {
        return callbacks.get(owner);
    }

    /** No Facebook screen was started, so no result here is Facebook's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
