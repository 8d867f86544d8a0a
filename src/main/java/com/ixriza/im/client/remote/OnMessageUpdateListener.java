/*
 * Single-method callback that receives one updated Message.
 */
package com.ixriza.im.client.remote;

import com.ixriza.im.client.message.Message;

public interface OnMessageUpdateListener {
    void onMessageUpdate(Message message);
}
