/*
 * Stand-in for Google Sign-In's GoogleSignInOptions (play-services-auth): the options a sign-in
 * asks for. Only what the SDK calls; a sign-in here always gives the account's email.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {

        /**
         * Ignores options; the SDK copies them.
         */
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
