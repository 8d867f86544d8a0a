/*
 * Single-method callback that receives the Conversation just added.
 */
package com.ixriza.im.client.remote;

import com.ixriza.im.client.model.Conversation;

/**
 * Told when a conversation is added to the list (a joined group, a new private chat).
 */
public interface OnAddConversationListener {
    void onAddConversation(Conversation conversation);
}
