/*
 * Single-method callback that receives the Conversation whose messages were cleared.
 */
package com.ixriza.im.client.remote;

import com.ixriza.im.client.model.Conversation;

public interface OnClearMessageListener {
    void onClearMessage(Conversation conversation);
}
