/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginManager (not served here). The real one
 * opens Facebook's sign-in screen; this one signs in at once: it makes an access token for the
 * Facebook user in signInUserId (a new id each time when that is null) and hands it, on the main
 * thread, to the callback registered through the CallbackManager. Each sign-in is kept in signIns.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();
    private static final AtomicLong nextUserId = new AtomicLong(100000001L);

    /** The Facebook user id the next sign-in gets; null gives a new id each time. Tests may set it. */
    public static volatile String signInUserId;
    /** The access tokens handed out, latest last. */
    public static final List<AccessToken> signIns = Collections.synchronizedList(new ArrayList<AccessToken>());

    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(this, callback);
        this.callbackManager = callbackManager;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String userId = signInUserId != null ? signInUserId : String.valueOf(nextUserId.getAndIncrement());
        final AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), "", userId);
        final LoginResult result = new LoginResult(token, new LinkedHashSet<>(permissions));
        final CallbackManager manager = callbackManager;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                AccessToken.setCurrentAccessToken(token);
                signIns.add(token);
                FacebookCallback<LoginResult> callback = manager == null ? null
                        : (FacebookCallback<LoginResult>) manager.getCallback(LoginManager.this);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
