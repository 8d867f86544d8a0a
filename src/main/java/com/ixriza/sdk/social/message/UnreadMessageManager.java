package com.ixriza.sdk.social.message;

import com.ixriza.sdk.callback.social.message.OnCommunityUnreadMessageCountListener;
import com.ixriza.sdk.callback.social.message.OnEventNoticeUnreadMessageCountListener;
import com.ixriza.sdk.callback.social.message.OnFAQUnreadMessageCountListener;

/**
 * Holds the game's listeners for unread community, FAQ and event-notice counts; setting one
 * replaces the previous.
 */
public class UnreadMessageManager {

    private static final UnreadMessageManager INSTANCE = new UnreadMessageManager();

    private OnCommunityUnreadMessageCountListener communityListener;
    private OnFAQUnreadMessageCountListener faqListener;
    private OnEventNoticeUnreadMessageCountListener eventNoticeListener;

    public static UnreadMessageManager getInstance() {
        return INSTANCE;
    }

    public void setOnCommunityUnreadMessageCountListener(OnCommunityUnreadMessageCountListener listener) {
        this.communityListener = listener;
    }

    public void setOnFAQUnreadMessageCountListener(OnFAQUnreadMessageCountListener listener) {
        this.faqListener = listener;
    }

    public void setOnEventNoticeUnreadMessageCountListener(OnEventNoticeUnreadMessageCountListener listener) {
        this.eventNoticeListener = listener;
    }
}
