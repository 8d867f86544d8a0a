/*
 * A mutable row of the conversation list; unreadCount starts as a zero count rather than null.
 */
package com.ixriza.im.client.model;

import com.ixriza.im.client.message.Message;

/**
 * A conversation as the conversation list shows it.
 */
public class ConversationInfo {
    public Conversation conversation;
    public Message lastMessage;
    public long timestamp;
    public String draft;
    public UnreadCount unreadCount = new UnreadCount();
    public boolean isTop;
    public boolean isSelected;
}
