package com.ixriza.im.game;

import android.util.Log;

import com.ixriza.im.chat.UIKit;
import com.ixriza.im.client.message.GameExtra;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.OneMTIMSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat's calls to the game (through the IMCallback the bridge gave), and the game's answers
 * back to the chat screens. Calls reach the game on the main thread.
 */
public class CallGameProxy {

    private static final CallGameProxy INSTANCE = new CallGameProxy();

    private final List<CallGameJavaBackListener> listeners = new CopyOnWriteArrayList<>();
    private volatile OneMTIMSDK.IMCallback callback;

    public interface CallGameJavaBackListener {
        void parseMsgContentCallBack(String target, long messageUid, String html);
    }

    public static CallGameProxy getInstance() {
        return INSTANCE;
    }

    public void setCallback(OneMTIMSDK.IMCallback callback) {
        this.callback = callback;
    }

    /** Runs the call on the game's callback on the main thread (nothing when none is set). */
    void call(Call call) {
        OneMTIMSDK.IMCallback cb = callback;
        if (cb == null) {
            return;
        }
        UIKit.getMainHandler().post(() -> {
            try {
                call.on(cb);
            } catch (JSONException e) {
                Log.e("OneMTIM", "game call: " + e);
            }
        });
    }

    interface Call {
        void on(OneMTIMSDK.IMCallback cb) throws JSONException;
    }

    public void parseMsgContent(String target, long messageUid, String content) {
        call(cb -> cb.onParseMsgContent(new JSONObject().put("content", content)
                .put("messageUid", target + "_" + messageUid)));
    }

    public void selectMessageItem(String content) {
        call(cb -> cb.onMessageItemClick(new JSONObject().put("content", content)));
    }

    /** A tap on a player's portrait: the game opens its profile (by game uid and server). */
    public void openUserInfo(String uid) {
        UserInfo user = ChatManager.Instance().getUserInfo(uid, false);
        String serverId = "";
        try {
            GameExtra extra = ChatManager.Instance().getGson().fromJson(user.extra, GameExtra.class);
            if (extra != null && extra.serverId != null) {
                serverId = extra.serverId;
            }
        } catch (RuntimeException ignored) {
            // no game data: the server stays empty
        }
        String server = serverId;
        call(cb -> cb.onPortraitClick(new JSONObject().put("gameUid", uid).put("serverId", server)));
    }

    public void latestMessage(JSONObject message, boolean needClear) {
        call(cb -> cb.onLatestMessage(new JSONObject().put("message", message).put("needClear", needClear)));
    }

    public void unreadMessageCount(int count) {
        call(cb -> cb.onUnreadMessageCount(new JSONObject().put("count", count)));
    }

    public void uiChanged(boolean visible) {
        OneMTIMSDK.IMCallback cb = callback;
        if (cb != null) {
            UIKit.getMainHandler().post(() -> cb.onUIChanged(visible));
        }
    }

    public void addCallGameJavaBackListener(CallGameJavaBackListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeCallGameJavaBackListener(CallGameJavaBackListener l) {
        listeners.remove(l);
    }

    public void parseMsgContentCallBack(String target, long messageUid, String html) {
        for (CallGameJavaBackListener l : listeners) {
            l.parseMsgContentCallBack(target, messageUid, html);
        }
    }
}
