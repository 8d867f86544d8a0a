/*
 * Receives a notch query's outcome: the measured property on success, or an error code and
 * message.
 */
package com.ixriza.sdk.component.util.notch.callback;

import com.ixriza.sdk.component.util.notch.model.InnerNotchProperty;

public interface InnerOnNotchScreenListener {

    void onNotchComplete(InnerNotchProperty innerNotchProperty);

    void onNotchError(int errorCode, String message);
}
