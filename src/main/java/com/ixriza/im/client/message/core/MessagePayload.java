/*
 * Pairs a content type number with the content's encoded bytes; until set, the type is 0 and the
 * bytes are null.
 */
package com.ixriza.im.client.message.core;

/**
 * The encoded body of a message content as it goes over the wire and into the local database.
 */
public class MessagePayload {
    /** The content type, from the content class's @ContentTag. */
    public int type;
    public byte[] binaryContent;

    public MessagePayload() {
    }

    public MessagePayload(int type, byte[] binaryContent) {
        this.type = type;
        this.binaryContent = binaryContent;
    }
}
