/*
 * Connects the SDK's IMProviderService to the chat. init stores the page's callback, registers one
 * connection listener for forced closes, and logs in through OneMTIMSDK.initIM with the game's
 * callback wrapped in PageCallback. PageCallback copies unread counts to the current page and
 * passes every event on to the game. close clears the page callback, so later events reach only
 * the game, and then disconnects.
 */
package com.ixriza.im.entry;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.im.chat.push.PushImManager;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.game.CallGameProxy;
import com.ixriza.im.game.IMLuaBridgeProxy;
import com.ixriza.sdk.callback.im.IMCallback;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.service.provider.IMProviderService;

import org.json.JSONObject;

/**
 * The chat for the SDK's web pages (connect, close, open conversations; unread and forced-close
 * events back to the page) and for IM pushes. The game's own chat callback keeps its calls.
 */
@Route(path = "/omt_sdk_im/action")
public class IMProviderServiceImpl implements IMProviderService {

    /** Status of a connection closed by the server (logged in elsewhere). */
    private static final int STATUS_FORCE_CLOSED = -7;

    /**
     * Each reader copies this into a local before its null check, so a close that runs between the
     * check and the call cannot cause a NullPointerException.
     */
    private volatile IMCallback pageCallback;
    /**
     * Set on the first init and never cleared, so the connection listener is registered once for
     * the service's lifetime, even across close and a later init.
     */
    private boolean listening;

    @Override
    public void init(Context context) {
    }

    @Override
    public void init(IMCallback callback) {
        pageCallback = callback;
        if (!listening) {
            listening = true;
            // The listener reads pageCallback when each event arrives instead of capturing this
            // call's callback, so it follows later init and close calls.
            ChatManager.Instance().addConnectionChangeListener(status -> {
                IMCallback page = pageCallback;
                if (status == STATUS_FORCE_CLOSED && page != null) {
                    page.onForceClose();
                }
            });
        }
        // This is null when the game has set no callback, and PageCallback then feeds only the
        // page. A callback that is already a PageCallback is passed as it is, so the wrappers
        // never nest.
        OneMTIMSDK.IMCallback game = CallGameProxy.getInstance().getCallback();
        // The login result goes to the callback given to this call, not to the stored
        // pageCallback, so each init call gets its own answer.
        OneMTIMSDK.initIM(IxriZaCore.getApplication(), new OneMTIMSDK.IIMInitCallback() {
            @Override
            public void onComplete() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onFailed(code, message);
            }
        }, game instanceof PageCallback ? game : new PageCallback(game));
    }

    @Override
    public void close() {
        // Cleared first, so no unread or forced-close event reaches the closing page. disconnectIM
        // gets false here, whereas offline passes true.
        pageCallback = null;
        OneMTIMSDK.disconnectIM(false);
    }

    /** json: the page's params {targetId} (a player): opens the private chat with them. */
    @Override
    public void openSingleConversation(String json, IMCallback callback) {
        try {
            String targetId = new JSONObject(json).optString("targetId");
            // The chat screen is a fragment in the game activity. For example, {} fails with "no
            // targetId", and a game activity that is not a FragmentActivity fails with "no game
            // activity". Malformed JSON lands in the catch, also as code -1.
            if (TextUtils.isEmpty(targetId) || !(IxriZaCore.getGameActivity() instanceof FragmentActivity)) {
                callback.onFailed("-1", TextUtils.isEmpty(targetId) ? "no targetId" : "no game activity");
                return;
            }
            // The screen is opened later on the main handler, so onSuccess means the request was
            // queued, not that the screen is showing.
            IMLuaBridgeProxy.chatTargetId("1", targetId, null);
            callback.onSuccess();
        } catch (Exception e) {
            callback.onFailed("-1", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void openAllConversations() {
        ChatManager.Instance().getMainHandler().post(() -> IMLuaBridgeProxy.gotoIMFragment(null));
    }

    /**
     * A tapped IM push, data {targetId, chatUIType 1 single / 2 group}: the chat opens on that
     * conversation (at once when connected, else once connected).
     */
    @Override
    public void push(String data) {
        try {
            // For example, {"targetId":"42","chatUIType":1} gives a single conversation; a missing
            // chatUIType, or any value other than 1, gives a group.
            JSONObject json = new JSONObject(data);
            Conversation.ConversationType type = json.optInt("chatUIType", 2) == 1
                    ? Conversation.ConversationType.Single : Conversation.ConversationType.Group;
            // getString throws when targetId is missing, so that push is dropped in the catch
            // before anything is stored. The failure shows only while IMLogUtil.DEBUG is on.
            PushImManager.getInstance().setPushContent(json.getString("targetId"), type.getValue());
            if (ChatManager.Instance().getConnectionStatus() == 1) {
                PushImManager.getInstance().handlePushContent();
            }
        } catch (Exception e) {
            IMLogUtil.xlogD("IM push: " + e);
        }
    }

    /** The game's callback, with the unread count also told to the page. */
    private class PageCallback implements OneMTIMSDK.IMCallback {
        private final OneMTIMSDK.IMCallback game;

        PageCallback(OneMTIMSDK.IMCallback game) {
            this.game = game;
        }

        @Override
        public void onUnreadMessageCount(JSONObject obj) {
            IMCallback page = pageCallback;
            if (page != null) {
                // optInt gives 0 when count is missing. The page is told before the game, and both
                // get the same count.
                page.onUnRead(obj.optInt("count"));
            }
            if (game != null) {
                game.onUnreadMessageCount(obj);
            }
        }

        @Override
        public void onLatestMessage(JSONObject obj) {
            if (game != null) {
                game.onLatestMessage(obj);
            }
        }

        @Override
        public void onParseMsgContent(JSONObject obj) {
            if (game != null) {
                game.onParseMsgContent(obj);
            }
        }

        @Override
        public void onMessageItemClick(JSONObject obj) {
            if (game != null) {
                game.onMessageItemClick(obj);
            }
        }

        @Override
        public void onPortraitClick(JSONObject obj) {
            if (game != null) {
                game.onPortraitClick(obj);
            }
        }

        @Override
        public void onUIChanged(boolean isVisible) {
            if (game != null) {
                game.onUIChanged(isVisible);
            }
        }
    }
}
