/*
 * Holds one push's payload and title, and stamps each instance with a notification id taken from a
 * shared counter. getPushInfo parses u again on every call.
 */
package com.ixriza.sdk.push.base.model;

/**
 * A received push message: its payload "u" and the text shown.
 */
public class ReceivedPushData {

    /**
     * The counter starts from the current seconds modulo 100000, so ids lie in 0..99999 at first
     * and differ from one run to the next.
     */
    private static int nextNotifyId = (int) (System.currentTimeMillis() / 1000 % 100000);

    private final int notifyId;
    private String u;
    private String title;

    public ReceivedPushData() {
        // Locking on the class keeps concurrent constructions from taking the same id.
        synchronized (ReceivedPushData.class) {
            notifyId = nextNotifyId++;
        }
    }

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Distinct for each message, so notifications don't replace each other.
     */
    public int getNotifyId() {
        return notifyId;
    }

    /**
     * Parsed from u; null when u is empty.
     */
    public PushInfo getPushInfo() {
        return PushInfo.fromU(u);
    }
}
