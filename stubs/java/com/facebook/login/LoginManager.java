/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginManager (not served here). The real one
 * opens Facebook's sign-in screen; this one signs in at once: it makes an access token for a new
 * Facebook user id and hands it, on the main thread, to the registered callback. Each sign-in is
 * kept in signIns.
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
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();
    private static final AtomicLong nextUserId = new AtomicLong(100000001L);

    /** The access tokens handed out, latest last. */
    public static final List<AccessToken> signIns = Collections.synchronizedList(new ArrayList<AccessToken>());

    private volatile FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * The activity and permissions are ignored here; the real LoginManager asks the user to grant
     * those permissions.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""),
                String.valueOf(nextUserId.getAndIncrement()));
        new Handler(Looper.getMainLooper()).post(() -> {
            signIns.add(token);
            callback.onSuccess(new LoginResult(token));
        });
    }
}
