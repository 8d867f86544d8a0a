/*
 * A separate single-method type, so FAQ counts cannot be mixed up with the other counts.
 */
package com.ixriza.sdk.callback.social.message;

/**
 * Told the number of unread FAQ (support) messages.
 */
public interface OnFAQUnreadMessageCountListener {

    void onUnreadMessageCountReceived(int unreadCount);
}
