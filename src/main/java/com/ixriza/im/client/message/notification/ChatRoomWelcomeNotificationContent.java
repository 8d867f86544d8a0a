/*
 * Carries a welcome text that formatNotification returns unchanged. The class has no ContentTag
 * annotation, encode returns null and decode reads nothing, so the text moves only through a
 * Parcel.
 */
package com.ixriza.im.client.message.notification;

import android.os.Parcel;

import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.core.MessagePayload;

public class ChatRoomWelcomeNotificationContent extends NotificationMessageContent {

    /**
     * Assigned only in the Parcel constructor, so an instance made with the no-argument
     * constructor holds null.
     */
    private String welcome;

    @Override
    public MessagePayload encode() {
        return null;
    }

    @Override
    public void decode(MessagePayload payload) {

    }

    @Override
    public String formatNotification(Message message) {
        // Returns null when no Parcel supplied the text.
        return welcome;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass state, in the order the Parcel constructor reads it back.
        dest.writeString(this.welcome);
    }

    public ChatRoomWelcomeNotificationContent() {
    }

    protected ChatRoomWelcomeNotificationContent(Parcel in) {
        super(in);
        this.welcome = in.readString();
    }

    public static final Creator<ChatRoomWelcomeNotificationContent> CREATOR = new Creator<ChatRoomWelcomeNotificationContent>() {
        @Override
        public ChatRoomWelcomeNotificationContent createFromParcel(Parcel source) {
            return new ChatRoomWelcomeNotificationContent(source);
        }

        @Override
        public ChatRoomWelcomeNotificationContent[] newArray(int size) {
            return new ChatRoomWelcomeNotificationContent[size];
        }
    };
}
