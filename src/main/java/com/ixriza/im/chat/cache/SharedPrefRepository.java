/*
 * Remembers the last opened conversation (target, type and friend type) in SpManager's per-user
 * preferences, and lets callers read it back or clear it. It also copies the IxriZaCore game flag
 * into preferences. Whether a non-group type is saved depends on SwitchManager's private chat
 * preview switch. Clearing by conversation only takes effect when both the stored target and type
 * match.
 */
package com.ixriza.im.chat.cache;

import android.text.TextUtils;

import com.ixriza.im.client.model.Conversation;
import com.ixriza.sdk.core.IxriZaCore;

public class SharedPrefRepository {

    /**
     * Group conversations are always stored. Any other type is stored only while
     * getPrivateChatPreview() is true; otherwise the previously saved conversation stays in place.
     */
    public static void saveCurrentConversation(int conversationType,String target,String friendType) {
        if (Conversation.ConversationType.Group == Conversation.ConversationType.type(conversationType)) {
            SpManager.getInstance().putStringApply(SpManager.KEY_CURRENT_CONVERATION_TARGET,target);
            SpManager.getInstance().putIntApply(SpManager.KEY_CURRENT_CONVERATION_TYPE,conversationType);
            SpManager.getInstance().putStringApply(SpManager.KEY_CURRENT_CONVERATION_BIZTYPE,friendType);
        } else {
            if (SwitchManager.getInstance().getPrivateChatPreview()) {
                SpManager.getInstance().putStringApply(SpManager.KEY_CURRENT_CONVERATION_TARGET,target);
                SpManager.getInstance().putIntApply(SpManager.KEY_CURRENT_CONVERATION_TYPE,conversationType);
                SpManager.getInstance().putStringApply(SpManager.KEY_CURRENT_CONVERATION_BIZTYPE,friendType);
            }
        }
    }

    public static void clearLastConversation() {
        // Writes "" and 0 instead of removing the keys, so after a clear getLastConversationType
        // returns 0, while a type that was never saved reads as -1.
        SpManager.getInstance().putStringApply(SpManager.KEY_CURRENT_CONVERATION_TARGET,"");
        SpManager.getInstance().putIntApply(SpManager.KEY_CURRENT_CONVERATION_TYPE,0);
        SpManager.getInstance().putStringApply(SpManager.KEY_CURRENT_CONVERATION_BIZTYPE,"");
    }

    public static void clearConversation(Conversation conversation) {
        if(conversation == null) {
            return ;
        }
        String clearTarget = conversation.target;
        int clearType = conversation.type.getValue();
        String lastTarget = getLastConversationTarget();
        int lastType = getLastConversationType();
        // Both must match: a stored target "a" with type 1, checked against a conversation with
        // target "a" and type 2, leaves the saved values untouched.
        if (TextUtils.equals(clearTarget,lastTarget) && clearType == lastType) {
            clearLastConversation();
            return;
        }
    }


    public static String getLastConversationTarget() {
        return SpManager.getInstance().getValue(SpManager.KEY_CURRENT_CONVERATION_TARGET);
    }

    public static int getLastConversationType() {
        return SpManager.getInstance().getIntValue(SpManager.KEY_CURRENT_CONVERATION_TYPE);
    }

    public static String getLastConversationBizType() {
        return SpManager.getInstance().getValue(SpManager.KEY_CURRENT_CONVERATION_BIZTYPE);
    }

    /**
     * Stores the result of IxriZaCore.isGameReviewing() at call time; getReviewStatus reads it
     * back, or false if nothing was saved.
     */
    public static void saveReviewStatus() {
        SpManager.getInstance().putBoolean(SpManager.KEY_REVIEW_STATUS,IxriZaCore.isGameReviewing());
    }

    public static boolean getReviewStatus() {
        return SpManager.getInstance().getBoolean(SpManager.KEY_REVIEW_STATUS);
    }
}
