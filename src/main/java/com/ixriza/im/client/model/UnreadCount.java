/*
 * Wraps a conversation's unread number; the no-argument constructor starts it at zero.
 */
package com.ixriza.im.client.model;

public class UnreadCount {
    public int unread;

    public UnreadCount() {
    }

    public UnreadCount(int unread) {
        this.unread = unread;
    }
}
