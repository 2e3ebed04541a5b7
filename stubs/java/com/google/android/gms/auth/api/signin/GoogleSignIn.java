/*
 * Stand-in for Google Sign-In's GoogleSignIn entry point (play-services-auth). There is no Google
 * account service here: signing in always succeeds with the public static account (settable by
 * the start and the tests), and each account signed in is recorded in signIns.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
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

    /** The options of the last client made, which the sign-in screen signs in with. */
    private static GoogleSignInOptions screenOptions = GoogleSignInOptions.DEFAULT_SIGN_IN;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        screenOptions = options;
        return new GoogleSignInClient(options);
    }

    /** The sign-in screen's result: no data means the user backed out. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        }
        return Tasks.forResult(signIn(screenOptions));
    }

    static GoogleSignInAccount signIn(GoogleSignInOptions options) {
        GoogleSignInAccount signedIn = new GoogleSignInAccount(account.getId(),
                options.isEmailRequested() ? account.getEmail() : null);
        signIns.add(signedIn);
        return signedIn;
    }
}
