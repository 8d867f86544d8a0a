/*
 * Callback that reports a share attempt as a success, a failure with a code and message, or a
 * cancellation.
 */
package com.ixriza.sdk.callback.share;

public interface ShareCallback {

    void onShareSuccess();

    void onShareFailed(int code, String message);

    void onShareCancel();
}
