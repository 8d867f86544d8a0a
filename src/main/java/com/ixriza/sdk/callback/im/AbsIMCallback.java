/*
 * Subclasses implement only onSuccess and onFailed; unread and forced-close events are dropped.
 */
package com.ixriza.sdk.callback.im;

/**
 * An IMCallback that ignores the IM events and only takes the request's result.
 */
public abstract class AbsIMCallback implements IMCallback {

    @Override
    public void onUnRead(int count) {
    }

    @Override
    public void onForceClose() {
    }
}
