/*
 * Has a single callback with no arguments and no failure call.
 */
package com.ixriza.sdk.user.google;

/**
 * Told when a Google Play Games sign-in succeeds for the logged-in account.
 */
public interface OnGoogleLoginListener {
    void onLoginSuccess();
}
