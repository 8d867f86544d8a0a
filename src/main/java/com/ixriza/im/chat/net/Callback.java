/*
 * onSuccess can receive null from an empty or unreadable body, so implementations check the
 * result, as GetServerTimeApi does.
 */
package com.ixriza.im.chat.net;

/**
 * The answer to a chat HTTP call: onFailure when the call did not get through (network),
 * onServerFailure when the server answered with an error.
 */
public interface Callback<T> {
    void onSuccess(T result);

    void onFailure(String errorCode, String errorMessage);

    void onServerFailure(String errorCode, String errorMessage);
}
