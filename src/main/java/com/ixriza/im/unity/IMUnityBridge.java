/*
 * Static entry points the game script layer calls to open or share into a chat, hand back parsed
 * message content, and show, hide or destroy the chat fragments. Chat opening goes through
 * IMLuaBridgeProxy, parse results go to OneMTIMSDK, and fragment changes go through IMIntentUtil
 * on the game activity. Fragment work is posted to the ChatManager main handler, and the work in
 * each method catches Throwable and prints it.
 */
package com.ixriza.im.unity;

import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.OneMTIMSDK;
import com.ixriza.im.game.IMLuaBridgeProxy;
import com.ixriza.sdk.core.IxriZaCore;

public class IMUnityBridge {

    /**
     * Values of chatUIType that open a specific conversation; any other value opens the general
     * chat screen.
     */
    public static final int CHATUI_TYPE_SINGLE = 1;
    public static final int CHATUI_TYPE_GROUP = 2;

    /**
     * @param chatUIType(1:单聊;2:群聊）
     * @param targetId(聊天对象的ID）
     */
    public static void lua_startChatUI(int chatUIType, String targetId) {
        Log.e("OneMTIM", "lua_startChatUI:chatUIType=" + chatUIType + "&targetId=" + targetId);
        try {
            // Opening a chat is a share with a null extra.
            lua_shareMessage(chatUIType, targetId, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享
     *
     * @param chatUIType(1:单聊;2:群聊）
     * @param targetId(被分享者的ID）
     * @param extra(附加内容）
     */
    public static void lua_shareMessage(int chatUIType, String targetId, String extra) {
        Log.e("OneMTIM", "lua_shareMessage:chatUIType=" + chatUIType + "&targetId=" + targetId + "&extra=" + extra);
        try {
            if (chatUIType == CHATUI_TYPE_SINGLE) {
                // Types 1 and 2 pass the type as the string "1" or "2" and run on the calling
                // thread, not posted.
                IMLuaBridgeProxy.chatTargetId(String.valueOf(chatUIType), targetId, extra);
            } else if (chatUIType == CHATUI_TYPE_GROUP) {
                IMLuaBridgeProxy.chatTargetId(String.valueOf(chatUIType), targetId, extra);
            } else {
                // Unknown types, such as 0, open the chat fragment with no target on the main
                // thread.
                ChatManager.Instance().getMainHandler().post(() -> IMLuaBridgeProxy.gotoIMFragment(null));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void lua_messageContentCallBack(String key, String parseResult) {
        try {
            int cut = key.lastIndexOf("_");
            // The key is "<target>_<uid>"; for example "world_7_42" gives target "world_7" and
            // uid 42. A key with no underscore or a non-numeric last part throws and is swallowed,
            // so no callback is delivered.
            OneMTIMSDK.parseMsgContentCallBack(key.substring(0, cut), Long.valueOf(key.substring(cut + 1)), parseResult);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void lua_setChatUIStatus(String status) {
        Log.e("OneMTIM", "lua_setChatUIStatus:status=" + status);
        // Only the posted body is inside try, so a failure getting the handler reaches the caller.
        ChatManager.Instance().getMainHandler().post(() -> {
            try {
                // A null or unmatched status leaves the fragments unchanged.
                if (TextUtils.equals(status, "show")) {
                    // If the game activity is not a FragmentActivity, the ClassCastException is
                    // caught here.
                    IMIntentUtil.showAllIMFragment((FragmentActivity) IxriZaCore.getGameActivity());
                } else if (TextUtils.equals(status, "hidden")) {
                    IMIntentUtil.hideAllIMFragment((FragmentActivity) IxriZaCore.getGameActivity());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    public static void lua_destroyChatUI() {
        Log.e("OneMTIM", "lua_destroyChatUI");
        ChatManager.Instance().getMainHandler().post(() -> {
            try {
                IMIntentUtil.destroyAllUIFragment((FragmentActivity) IxriZaCore.getGameActivity());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }


}
