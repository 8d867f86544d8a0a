/*
 * Gson fills the fields from the upload reply's data; any field the reply leaves out stays null or
 * 0.
 */
package com.ixriza.sdk.portrait.entity;

/**
 * The server's answer to an upload: the avatar's path (IxriZaAvatar.getAvatarUrl makes it a URL),
 * its review state, upload time in seconds and how often the player's avatars have been frozen.
 */
public class SubmitAvatarResp {

    /**
     * The value is a path, possibly relative; getAvatarUrl adds the configured prefix.
     */
    private String avatarUrl;
    private int status;
    private long uploadTime;
    private int frozenTimes;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getStatus() {
        return status;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public int getFrozenTimes() {
        return frozenTimes;
    }
}
