/*
 * Base of group notices; subclasses fill the four strings. ChatManager sets fromSelf by comparing
 * o with the current user id, and the parcel constructor here reads only the parent's fields.
 */
package com.ixriza.im.client.message.notification;

import android.os.Parcel;

/**
 * A group notice: g the group id, gn its name, o the operator's uid, on the operator's name.
 */
public abstract class GroupNotificationMessageContent extends NotificationMessageContent {
    public String g;
    public String gn;
    public String o;
    public String on;

    public GroupNotificationMessageContent() {
    }

    protected GroupNotificationMessageContent(Parcel in) {
        super(in);
    }
}
