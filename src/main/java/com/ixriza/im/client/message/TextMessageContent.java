/*
 * A plain text body with content type 1. The string is the whole payload, as UTF-8 bytes with no
 * JSON around it, and the parcel form is extra followed by the string. The share contents extend
 * this class and reuse both forms.
 */
package com.ixriza.im.client.message;

import android.os.Parcel;

import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessagePayload;
import com.ixriza.im.client.message.core.PersistFlag;

import java.nio.charset.StandardCharsets;

@ContentTag(type = 1, flag = PersistFlag.Persist_And_Count)
public class TextMessageContent extends MessageContent {
    protected String content;

    public TextMessageContent() {
    }

    public TextMessageContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public MessagePayload encode() {
        MessagePayload payload = new MessagePayload();
        // A null text encodes as a null binaryContent, not an empty array, and decodes back to
        // null.
        payload.binaryContent = content == null ? null : content.getBytes(StandardCharsets.UTF_8);
        return payload;
    }

    @Override
    public void decode(MessagePayload payload) {
        // Unlike the media contents, a missing payload clears the text to null instead of keeping
        // it.
        content = payload.binaryContent == null ? null : new String(payload.binaryContent, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        // Returns the raw text, so Message.toString shows it directly; the result may be null.
        return content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base's extra, matching the read order of the Parcel constructor.
        dest.writeString(content);
    }

    protected TextMessageContent(Parcel in) {
        super(in);
        content = in.readString();
    }

    public static final Creator<TextMessageContent> CREATOR = new Creator<TextMessageContent>() {
        @Override
        public TextMessageContent createFromParcel(Parcel source) {
            return new TextMessageContent(source);
        }

        @Override
        public TextMessageContent[] newArray(int size) {
            return new TextMessageContent[size];
        }
    };
}
