/*
 * A request answers once with onSuccess or onFailed; only the init callback also gets unread and
 * forced-close events.
 */
package com.ixriza.sdk.callback.im;

/**
 * Result of an IM request, plus the IM events that follow (unread count, forced close).
 */
public interface IMCallback {

    void onSuccess();

    void onFailed(String code, String msg);

    void onUnRead(int count);

    void onForceClose();
}
