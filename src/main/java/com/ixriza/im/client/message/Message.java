/*
 * A plain data holder for one message, with public fields and no behaviour beyond toString.
 */
package com.ixriza.im.client.message;

import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.message.core.MessageStatus;
import com.ixriza.im.client.model.Conversation;

/**
 * One message: messageId is the local row id, messageUid the server's id (0 until sent).
 */
public class Message {
    public long messageId;
    public long messageUid;
    public long serverTime;
    public Conversation conversation;
    public MessageContent content;
    public String sender;
    public String[] toUsers;
    public MessageDirection direction;
    public MessageStatus status;
    public GameExtra messageExtra;
    public String parseShowContent;
    public String sensContent;

    public Message() {
    }

    @Override
    public String toString() {
        // Shows both ids, then the conversation, sender and content through their own toString;
        // null fields print as "null".
        return "Message{" + messageId + "/" + messageUid + " " + conversation + " from " + sender + ": " + content + "}";
    }
}
