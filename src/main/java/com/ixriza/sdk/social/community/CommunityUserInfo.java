package com.ixriza.sdk.social.community;

/**
 * The community's user, as cached from the updateGameUser reply.
 */
public class CommunityUserInfo {

    private long appUserId;

    public long getAppUserId() {
        return appUserId;
    }
}
