package com.ixriza.sdk.social.web.model;

import java.util.Map;

/**
 * Params of reportError and reportInfo.
 */
public class ReportWrapper {

    private String eventName;
    private Map<String, Object> extraMap;

    public String getEventName() {
        return eventName;
    }

    public Map<String, Object> getExtraMap() {
        return extraMap;
    }
}
