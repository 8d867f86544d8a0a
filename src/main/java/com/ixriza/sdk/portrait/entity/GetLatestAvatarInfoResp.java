/*
 * Filled by Gson from the reply's data; a field the reply leaves out stays 0.
 */
package com.ixriza.sdk.portrait.entity;

/**
 * The latest avatar's review state (IxriZaAvatar.STATUS_*) and its upload time in seconds.
 */
public class GetLatestAvatarInfoResp {

    private int status;
    private long uploadTime;

    public int getStatus() {
        return status;
    }

    public long getUploadTime() {
        return uploadTime;
    }
}
