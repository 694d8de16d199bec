package com.facebook;

/**
 * Stand-in for the Facebook Android SDK's FacebookCallback, which no registry serves: the outcome
 * of a Facebook dialog.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
