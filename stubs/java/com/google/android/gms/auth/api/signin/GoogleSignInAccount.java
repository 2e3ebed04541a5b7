/*
 * Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth): the account a sign-in
 * gives. Only what the SDK calls.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String id;
    private final String email;

    public GoogleSignInAccount(String id, String email) {
        this.id = id;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }
}
