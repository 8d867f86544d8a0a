/*
 * A plain mutable holder: screen code sets these public fields directly, and the adapter finds
 * rows by the wrapped message, not by this object.
 */
package com.ixriza.im.chat.ui.conversation.message.model;

import com.ixriza.im.client.message.Message;

/**
 * A message as the conversation screen shows it, with its translation and voice progress.
 */
public class UiMessage {
    public Message message;
    /** 0 none, 2 collapsed, 3 shown. */
    public int translationStatus;
    public String translationContent;
    public boolean isTransNetApiing;
    public String name;
    public int progress;

    public UiMessage(Message message) {
        this.message = message;
    }
}
