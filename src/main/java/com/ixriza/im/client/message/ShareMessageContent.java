/*
 * Reuses the text content's payload and parcel form unchanged. Only the content tag differs, so on
 * the wire a share is a text body marked type 11 and stored with the Persist_And_Count flag.
 */
package com.ixriza.im.client.message;

import android.os.Parcel;

import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.PersistFlag;

/**
 * A game share sent by a player: its text is the game's share markup, parsed back by the game.
 */
@ContentTag(type = 11, flag = PersistFlag.Persist_And_Count)
public class ShareMessageContent extends TextMessageContent {
    public ShareMessageContent() {
    }

    public ShareMessageContent(String content) {
        super(content);
    }

    protected ShareMessageContent(Parcel in) {
        super(in);
    }

    /**
     * Needed so that a parcel yields this subclass rather than a plain text content; it reads
     * through the same constructor chain.
     */
    public static final Creator<ShareMessageContent> CREATOR = new Creator<ShareMessageContent>() {
        @Override
        public ShareMessageContent createFromParcel(Parcel source) {
            return new ShareMessageContent(source);
        }

        @Override
        public ShareMessageContent[] newArray(int size) {
            return new ShareMessageContent[size];
        }
    };
}
