/*
 * Carries the user id and session id given when it was built; neither changes afterwards.
 */
package com.ixriza.sdk.service.eventbus;

/**
 * Posted after an auto or channel login succeeded.
 */
public class UserLoginedEvent {

    private String userId;
    private String sessionId;

    public UserLoginedEvent(String userId, String sessionId) {
        this.userId = userId;
        this.sessionId = sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
