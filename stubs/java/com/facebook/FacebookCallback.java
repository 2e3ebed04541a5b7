/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookCallback (not served here): the result of a
 * Facebook operation (login, share).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
