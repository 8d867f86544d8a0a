/*
 * Uses the same text payload and parcel form as a plain text content, under content type 12 with
 * the Persist flag instead of Persist_And_Count. That tag is the only thing that tells it apart
 * from a player's share.
 */
package com.ixriza.im.client.message;

import android.os.Parcel;

import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.PersistFlag;

/**
 * A share the game's system posts into a conversation (shown as a notice, not a bubble).
 */
@ContentTag(type = 12, flag = PersistFlag.Persist)
public class SystemShareMessageContent extends TextMessageContent {
    public SystemShareMessageContent() {
    }

    public SystemShareMessageContent(String content) {
        super(content);
    }

    protected SystemShareMessageContent(Parcel in) {
        super(in);
    }

    /**
     * Gives parcels their own creator so that unparcelling returns this type and not its text
     * parent.
     */
    public static final Creator<SystemShareMessageContent> CREATOR = new Creator<SystemShareMessageContent>() {
        @Override
        public SystemShareMessageContent createFromParcel(Parcel source) {
            return new SystemShareMessageContent(source);
        }

        @Override
        public SystemShareMessageContent[] newArray(int size) {
            return new SystemShareMessageContent[size];
        }
    };
}
