/*
 * A Facebook login reports back through one of three calls, and only success carries the access
 * token.
 */
package com.ixriza.sdk.user.facebook;

/**
 * Outcome of a Facebook login; only success must be handled.
 */
public abstract class OnFacebookLoginListener {

    public abstract void onLoginSuccess(String accessToken);

    public void onLoginCancel() {
    }

    public void onLoginError() {
    }
}
