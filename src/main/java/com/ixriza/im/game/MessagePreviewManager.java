package com.ixriza.im.game;

import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.cache.SwitchManager;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.TextMessageContent;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.message.notification.NotificationMessageContent;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.OnReceiveMessageListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Shows the game the newest received message (its chat preview) and the unread total. Private
 * chats are previewed only while the config allows it.
 */
public class MessagePreviewManager implements OnReceiveMessageListener {

    private static final MessagePreviewManager INSTANCE = new MessagePreviewManager();

    public static MessagePreviewManager getInstance() {
        return INSTANCE;
    }

    private MessagePreviewManager() {
    }

    /** Starts following the received messages. */
    public void start() {
        ChatManager.Instance().addOnReceiveMessageListener(this);
    }

    /** Another account or language: the game's preview is cleared. */
    public void handleSwitchAccountOrLanguage() {
        CallGameProxy.getInstance().latestMessage(new JSONObject(), true);
    }

    @Override
    public void onReceiveMessage(List<Message> messages, boolean hasMore) {
        Message last = null;
        for (Message m : messages) {
            if (m.direction == MessageDirection.Receive
                    && (m.conversation.isGroup() || SwitchManager.getInstance().getPrivateChatPreview())) {
                last = m;
            }
        }
        if (last != null) {
            try {
                CallGameProxy.getInstance().latestMessage(preview(last), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!hasMore) {
            ChatManager.Instance().getWorkHandler().post(this::sendUnreadCount);
        }
    }

    private JSONObject preview(Message m) throws JSONException {
        ChatManager chat = ChatManager.Instance();
        String content = "";
        if (m.content instanceof TextMessageContent) {
            content = ((TextMessageContent) m.content).getContent();
        } else if (m.content instanceof NotificationMessageContent) {
            content = ((NotificationMessageContent) m.content).formatNotification(m);
        }
        String name;
        if (m.conversation.isGroup()) {
            GroupInfo group = chat.getGroupInfo(m.conversation.target, false);
            name = group == null ? m.conversation.target : group.name;
        } else {
            name = chat.getUserDisplayName(chat.getUserInfo(m.sender, false));
        }
        return new JSONObject().put("targetId", m.conversation.target)
                .put("chatUIType", m.conversation.type.getValue())
                .put("content", content)
                .put("name", name);
    }

    private void sendUnreadCount() {
        int count = 0;
        for (ConversationInfo info : ChatManager.Instance().getConversationList(Config.types, Config.getLines())) {
            count += info.unreadCount.unread;
        }
        CallGameProxy.getInstance().unreadMessageCount(count);
    }
}
