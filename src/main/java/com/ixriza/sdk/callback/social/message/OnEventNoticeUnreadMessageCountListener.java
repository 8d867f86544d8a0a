/*
 * Same shape as the other unread listeners, kept as a separate type for event notices.
 */
package com.ixriza.sdk.callback.social.message;

/**
 * Told the number of unread event notices.
 */
public interface OnEventNoticeUnreadMessageCountListener {

    void onUnreadMessageCountReceived(int unreadCount);
}
