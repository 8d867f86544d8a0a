/*
 * Incoming messages arrive in batches; MessagePreviewManager recounts unread messages only once
 * hasMore is false.
 */
package com.ixriza.im.client.remote;

import com.ixriza.im.client.message.Message;

import java.util.List;

public interface OnReceiveMessageListener {
    /** hasMore: more messages of the same batch follow. */
    void onReceiveMessage(List<Message> messages, boolean hasMore);
}
