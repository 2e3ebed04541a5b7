/*
 * Stand-in for the Facebook SDK's com.facebook.CallbackManager (not served here). The real one
 * routes the Facebook screens' activity results to the registered callbacks; here no Facebook
 * screen is started (LoginManager answers its callback itself), so no result is Facebook's.
 */
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
