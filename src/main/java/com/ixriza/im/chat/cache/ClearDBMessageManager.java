/*
 * setTime and currentTarget store volatile values from any thread. clear reads them, computes a
 * cutoff and posts the deletion to ChatManager's work handler, so the caller never waits on the
 * database.
 */
package com.ixriza.im.chat.cache;

import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.remote.ChatManager;

/**
 * Drops kept messages older than the config's keep time (days) from a conversation the user
 * leaves; the conversation on screen is left alone.
 */
public class ClearDBMessageManager {

    private static final ClearDBMessageManager INSTANCE = new ClearDBMessageManager();
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private volatile long keepDays;
    private volatile Conversation current;

    public static ClearDBMessageManager getInstance() {
        return INSTANCE;
    }

    /** Days to keep; 0 or less keeps everything. */
    public void setTime(long keepTime) {
        keepDays = keepTime;
    }

    public void currentTarget(Conversation conversation) {
        current = conversation;
    }

    public void clear(Conversation conversation) {
        // A null current never matches, so while no conversation is on screen every conversation
        // can be cleared.
        if (conversation == null || keepDays <= 0 || conversation.equals(current)) {
            return;
        }
        // Example: keepDays 7 gives a cutoff 604,800,000 ms before now, and older messages are
        // deleted.
        long before = System.currentTimeMillis() - keepDays * DAY_MS;
        ChatManager.Instance().getWorkHandler().post(() ->
                ChatManager.Instance().deleteMessagesBefore(conversation, before));
    }
}
