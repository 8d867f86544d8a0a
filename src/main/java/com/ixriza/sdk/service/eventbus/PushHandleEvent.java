/*
 * Holds the action and the data as given and never changes them; data stays a raw JSON string for
 * the receiver to parse.
 */
package com.ixriza.sdk.service.eventbus;

/**
 * A tapped push whose action belongs to the social module, with the push's data JSON.
 */
public class PushHandleEvent {

    private String action;
    private String data;

    public PushHandleEvent(String action, String data) {
        this.action = action;
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }
}
