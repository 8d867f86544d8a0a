/*
 * Holds one pending conversation from setPushContent until handlePushContent saves it through
 * SharedPrefRepository, then forgets it.
 */
package com.ixriza.im.chat.push;

import android.text.TextUtils;

import com.ixriza.im.chat.cache.SharedPrefRepository;
import com.ixriza.im.client.model.Conversation;

/**
 * A chat notification the user tapped before the chat was connected: once connected, its
 * conversation becomes the one the chat opens on.
 */
public class PushImManager {

    private static final PushImManager INSTANCE = new PushImManager();

    private String pendingTarget;
    private int pendingType;

    public static PushImManager getInstance() {
        return INSTANCE;
    }

    /** Kept from the tapped notification's data until the chat is connected. */
    public void setPushContent(String targetId, int conversationType) {
        // A later tap replaces an earlier one, so only the last pending conversation is kept.
        pendingTarget = targetId;
        pendingType = conversationType;
    }

    public void handlePushContent() {
        if (TextUtils.isEmpty(pendingTarget)) {
            return;
        }
        // Group conversations are saved with the "group" tag, and every other type with an empty
        // one.
        SharedPrefRepository.saveCurrentConversation(pendingType, pendingTarget,
                pendingType == Conversation.ConversationType.Group.getValue() ? "group" : "");
        // Clearing the target makes each tap hand over only once.
        pendingTarget = null;
    }
}
