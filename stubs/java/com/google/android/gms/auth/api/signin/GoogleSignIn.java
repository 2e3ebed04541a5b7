/*
 * Stand-in for Google Sign-In's GoogleSignIn entry point (play-services-auth). There is no Google
 * account service here: signing in always succeeds with the public static account (settable by
 * the start and the tests), and each account signed in is recorded in signIns.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleSignIn {

    /** The Google account on this device, the one a sign-in gives. */
    public static GoogleSignInAccount account = new GoogleSignInAccount("108000000000000000001", "player@gmail.com");

    /** Every account signed in, oldest first. */
    public static final List<GoogleSignInAccount> signIns = Collections.synchronizedList(new ArrayList<GoogleSignInAccount>());

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** The sign-in screen's result: the device's account. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return Tasks.forResult(signIn());
    }

    static GoogleSignInAccount signIn() {
        signIns.add(account);
        return account;
    }
}
