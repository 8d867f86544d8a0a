/*
 * Group data that Gson parses from server replies; the JSON key levelExtra fills
 * groupTextVoiceLevelExtra, and toString shows only the target and name.
 */
package com.ixriza.im.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * A group as the IM server describes it.
 */
public class GroupInfo {
    public String target;
    public String name;
    public String portrait;
    public String extra;
    public boolean isDefault;
    public long updateDt;
    /** The group's text and voice level rules, with the business type it belongs to. */
    @SerializedName("levelExtra")
    public GroupTextVoiceLevelExtra groupTextVoiceLevelExtra;

    /**
     * Gson fills this from the levelExtra object; both fields stay null when a value is absent.
     */
    public static class GroupTextVoiceLevelExtra {
        public String bizType;
        public String bizTypeName;
    }

    @Override
    public String toString() {
        return "GroupInfo{" + target + "," + name + "}";
    }
}
