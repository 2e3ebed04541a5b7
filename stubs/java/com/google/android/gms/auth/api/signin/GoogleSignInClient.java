/*
 * Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth). There is no Google
 * account service here: a sign-in signs in with GoogleSignIn.account, the account on this device
 * (settable by the start and the tests), and each sign-in is recorded in GoogleSignIn.signIns.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    /** Signs in without a screen: done at once with the device's account. */
    public Task<GoogleSignInAccount> silentSignIn() {
        return Tasks.forResult(GoogleSignIn.signIn());
    }

    /** The account picker's intent; its result is read by GoogleSignIn.getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
