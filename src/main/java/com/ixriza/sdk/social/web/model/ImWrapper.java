package com.ixriza.sdk.social.web.model;

/**
 * Params of openIMSingleConversation: checked to parse, then passed on as raw JSON.
 */
public class ImWrapper {

    private String targetId;

    public String getTargetId() {
        return targetId;
    }
}
