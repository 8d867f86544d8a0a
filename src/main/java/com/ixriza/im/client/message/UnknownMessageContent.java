/*
 * Keeps a payload whose type has no registered class, so it can be stored and re-sent unchanged.
 * decode keeps the payload and encode hands back the same object. The parcel form writes the type
 * and the bytes after the base content's fields.
 */
package com.ixriza.im.client.message;

import android.os.Parcel;

import com.ixriza.im.client.message.core.MessagePayload;

/**
 * A content whose type this client has not registered: the payload is kept as it came.
 */
public class UnknownMessageContent extends MessageContent {
    private MessagePayload orignalPayload;

    public UnknownMessageContent() {
    }

    public MessagePayload getOrignalPayload() {
        return orignalPayload;
    }

    @Override
    public MessagePayload encode() {
        // Returns the exact object decode got, or null if decode never ran.
        return orignalPayload;
    }

    @Override
    public void decode(MessagePayload payload) {
        orignalPayload = payload;
    }

    protected UnknownMessageContent(Parcel in) {
        super(in);
        // Reads in the order writeToParcel wrote: the type, then the bytes. A null payload was
        // written as type 0 with no bytes, so it comes back as a non-null payload of type 0.
        orignalPayload = new MessagePayload(in.readInt(), in.createByteArray());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(orignalPayload == null ? 0 : orignalPayload.type);
        dest.writeByteArray(orignalPayload == null ? null : orignalPayload.binaryContent);
    }

    public static final Creator<UnknownMessageContent> CREATOR = new Creator<UnknownMessageContent>() {
        @Override
        public UnknownMessageContent createFromParcel(Parcel source) {
            return new UnknownMessageContent(source);
        }

        @Override
        public UnknownMessageContent[] newArray(int size) {
            return new UnknownMessageContent[size];
        }
    };
}
