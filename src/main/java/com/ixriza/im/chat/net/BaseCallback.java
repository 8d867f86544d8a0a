/*
 * Lets a caller implement only onSuccess; both kinds of failure end in the log under one tag and
 * reach no other code, so a subclass must override them to react.
 */
package com.ixriza.im.chat.net;

/**
 * A Callback that only cares about success; failures are logged.
 */
public abstract class BaseCallback<T> implements Callback<T> {

    @Override
    public void onFailure(String errorCode, String errorMessage) {
        android.util.Log.e("OneMTIM", "request failed " + errorCode + " " + errorMessage);
    }

    @Override
    public void onServerFailure(String errorCode, String errorMessage) {
        android.util.Log.e("OneMTIM", "server failed " + errorCode + " " + errorMessage);
    }
}
