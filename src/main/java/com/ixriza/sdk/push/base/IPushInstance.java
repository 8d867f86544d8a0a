/*
 * The contract for one push channel: whether it works on this device, an asynchronous token
 * refresh reported through the nested listener, and the last known token.
 */
package com.ixriza.sdk.push.base;

/**
 * A push channel (e.g. Firebase) that gives the device token.
 */
public interface IPushInstance {

    boolean isAvailable();

    /**
     * Gets the token (preferredToken when given) and tells the listener when it changed.
     */
    void refreshToken(String preferredToken, OnTokenRefreshedListener listener);

    String getToken();

    /**
     * The channel's name as the push server knows it.
     */
    String getPushChannel();

    /**
     * Hears the token the channel obtained after refreshToken.
     */
    interface OnTokenRefreshedListener {
        void onTokenRefreshed(String token);
    }
}
