/*
 * Result callback for a notch query: a NotchProperty on success, or a code and a message on
 * failure.
 */
package com.ixriza.sdk.component.toolkit.notch.callback;

import com.ixriza.sdk.component.toolkit.notch.model.NotchProperty;

public interface OnNotchScreenListener {

    void onNotchComplete(NotchProperty notchProperty);

    void onNotchError(int errorCode, String message);
}
