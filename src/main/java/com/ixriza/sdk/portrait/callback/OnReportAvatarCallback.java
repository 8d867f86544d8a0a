/*
 * Errors are ERROR_BAD_PARAM, ERROR_NETWORK or ERROR_SERVER; success carries no data.
 */
package com.ixriza.sdk.portrait.callback;

/**
 * The end of a report of another player's avatar.
 */
public interface OnReportAvatarCallback {

    void onSuccess();

    void onError(int errorCode);
}
