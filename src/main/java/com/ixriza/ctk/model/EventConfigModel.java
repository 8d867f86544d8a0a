/*
 * A read-only holder with no setters, so it is filled by Gson through reflection. Fields absent
 * from the JSON stay 0 or null.
 */
package com.ixriza.ctk.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of run.event/list's event_configs: report policy, period (s) and max stored rows.
 */
public class EventConfigModel {

    private String name;
    private int policy;
    private long period;
    /**
     * Maps the JSON key max_size onto the camel-case field; without it Gson would look for maxSize
     * and leave 0.
     */
    @SerializedName("max_size")
    private int maxSize;

    public String getName() {
        return name;
    }

    public int getPolicy() {
        return policy;
    }

    public long getPeriod() {
        return period;
    }

    public int getMaxSize() {
        return maxSize;
    }

    @Override
    public String toString() {
        return name + "{policy=" + policy + ", period=" + period + ", max_size=" + maxSize + "}";
    }
}
