/*
 * Shows a persisted notification tagged with content type 1002 that carries no data of its own.
 * Both formatNotification overloads return the same string resource, encode yields an empty
 * payload and decode reads nothing. The Parcel path passes only the superclass state.
 */
package com.ixriza.im.client.message.notification;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixriza.chat.R;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessagePayload;
import com.ixriza.im.client.message.core.PersistFlag;

/**
 * 黑名单提示通知，不携带内容。
 */
@ContentTag(type = 1002, flag = PersistFlag.Persist)
public class BlackNotificationContent extends NotificationMessageContent {


    public BlackNotificationContent() {
    }

    @Override
    public String formatNotification(Message message) {
        return UIUtils.getString(R.string.sdk_im_noifi_black_type_tooltip);
    }

    @Override
    public String formatNotification(Context context, Message message) {
        // The context argument is not used; the text comes through UIUtils exactly as in the
        // one-argument overload, so both overloads give the same result.
        return UIUtils.getString(R.string.sdk_im_noifi_black_type_tooltip);
    }

    @Override
    public MessagePayload encode() {
        // There are no fields to write, so the payload keeps its default content.
        return new MessagePayload();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public void decode(MessagePayload payload) {
    }


    /**
     * Reads only what super.writeToParcel wrote, which matches writeToParcel above because it adds
     * nothing of its own.
     */
    protected BlackNotificationContent(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<BlackNotificationContent> CREATOR = new Parcelable.Creator<BlackNotificationContent>() {
        @Override
        public BlackNotificationContent createFromParcel(Parcel source) {
            return new BlackNotificationContent(source);
        }

        @Override
        public BlackNotificationContent[] newArray(int size) {
            return new BlackNotificationContent[size];
        }
    };
}
