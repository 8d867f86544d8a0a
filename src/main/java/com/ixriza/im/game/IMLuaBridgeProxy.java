/*
 * Builds the arguments for the chat fragment and starts it in the game activity through
 * IMIntentUtil. chatTargetId maps the bridges' string types onto Conversation types and posts the
 * start to the main handler; gotoIMFragment starts it on whatever thread calls it.
 */
package com.ixriza.im.game;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.core.IxriZaCore;

/**
 * Opens the chat screen in the game activity for the game bridges: on one conversation, or where
 * the player left it.
 */
public class IMLuaBridgeProxy {

    /**
     * Opens the chat on a conversation (on the main thread).
     *
     * @param type  the bridges' chat type: "1" single, "2" group; any other opens the chat without
     *              a target
     * @param extra a share payload the chat sends to the target at once, or null
     */
    public static void chatTargetId(String type, String targetId, String extra) {
        Bundle bundle = new Bundle();
        // For example, ("2","g1",null) gives target g1 with the Group type value; ("3","g1",x)
        // leaves the bundle empty, the same as gotoIMFragment(null).
        if ("1".equals(type) || "2".equals(type)) {
            bundle.putString("target", targetId);
            bundle.putInt("chatUIType", ("2".equals(type) ? Conversation.ConversationType.Group
                    : Conversation.ConversationType.Single).getValue());
            bundle.putString("extra", extra);
        }
        // The bundle is filled on the caller's thread; only the start is posted.
        ChatManager.Instance().getMainHandler().post(() -> gotoIMFragment(bundle));
    }

    /** Opens the chat screen with these arguments (null: the last or default conversation). */
    public static void gotoIMFragment(Bundle bundle) {
        // Expects the game activity to be a FragmentActivity, which openSingleConversation checks
        // before calling; an empty Bundle means no target.
        IMIntentUtil.startIMFragment((FragmentActivity) IxriZaCore.getGameActivity(),
                bundle == null ? new Bundle() : bundle);
    }
}
