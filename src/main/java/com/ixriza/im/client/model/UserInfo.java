/*
 * Gson fills this from server replies. gameExtra is transient, so Gson skips it, and it has to be
 * set from extra separately.
 */
package com.ixriza.im.client.model;

import com.ixriza.im.client.message.GameExtra;

/**
 * A user as the IM server describes it; extra holds the game's JSON (a GameExtra).
 */
public class UserInfo {
    public String uid;
    public String name;
    public String portrait;
    public String extra;
    public transient GameExtra gameExtra;
    public long updateDt;
}
