/*
 * Gives each stage of a message's life a stored int; status() looks an int up and falls back to
 * Sent for any value not listed, e.g. 9.
 */
package com.ixriza.im.client.message.core;

public enum MessageStatus {
    Sending(0),
    Sent(1),
    Send_Failure(2),
    Unread(3),
    Readed(4),
    Played(5);

    private final int value;

    MessageStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static MessageStatus status(int value) {
        for (MessageStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return Sent;
    }
}
