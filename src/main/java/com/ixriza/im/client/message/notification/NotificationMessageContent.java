/*
 * Base of notices rendered as text in a conversation. Subclasses supply
 * formatNotification(Message), and the Context overload only forwards to it, so either form gives
 * the same text.
 */
package com.ixriza.im.client.message.notification;

import android.content.Context;
import android.os.Parcel;

import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.MessageContent;

/**
 * A notice shown in the conversation instead of a bubble; it formats its own text.
 */
public abstract class NotificationMessageContent extends MessageContent {
    /** True when the current user caused the notice. */
    public boolean fromSelf;

    public NotificationMessageContent() {
    }

    protected NotificationMessageContent(Parcel in) {
        super(in);
        // Must read fromSelf right after the base fields, in writeToParcel's order; byte 0 is
        // false and any other byte is true.
        fromSelf = in.readByte() != 0;
    }

    public abstract String formatNotification(Message message);

    public String formatNotification(Context context, Message message) {
        return formatNotification(message);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(fromSelf ? (byte) 1 : (byte) 0);
    }
}
