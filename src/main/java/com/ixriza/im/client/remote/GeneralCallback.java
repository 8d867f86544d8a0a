/*
 * Callback that reports plain success, or failure with an integer error code.
 */
package com.ixriza.im.client.remote;

public interface GeneralCallback {
    void onSuccess();

    void onFail(int errorCode);
}
