package com.ixriza.sdk.user.base;

/**
 * Callback to notify the caller about the progress and result of a user API request.
 */
public abstract class UserApiActionCallback {

    /**
     * Called when begin to request and interact with server.
     */
    public void onStart() {

    }

    /**
     * Called when done with request and interact with server.
     */
    public void onComplete() {

    }

    /**
     * Invoked when the request succeeds.
     */
    public void onSuccess() {

    }

    /**
     * Invoked when the request fails.
     */
    public void onFailed() {

    }
}
