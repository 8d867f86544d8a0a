/*
 * Maps a message's direction to the int that is stored and sent for it; any int other than 1 reads
 * back as Send.
 */
package com.ixriza.im.client.message.core;

public enum MessageDirection {
    Send(0),
    Receive(1);

    private final int value;

    MessageDirection(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static MessageDirection direction(int value) {
        return value == 1 ? Receive : Send;
    }
}
