/*
 * Plain data holder for the update reply, exposed through getters only, so nothing outside can
 * change it once built; updateType chooses which of the other fields matter.
 */
package com.ixriza.sdk.component.updater.internal.model;

/**
 * The update server's answer for the game's version: nothing to do, a patch to download, or a
 * newer app in the store.
 */
public class UpdateInfo {

    /**
     * Allowed values of updateType; any other number matches none of these constants.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_PATCH = 1;
    public static final int TYPE_APP_STORE = 2;

    private int updateType;
    /** The newest game version in the store. */
    private String gameVersion;
    private String patchVersion;
    private String patchUrl;
    /**
     * A long, so patch sizes past the int range still fit.
     */
    private long patchSize;
    private String patchMd5;

    public int getUpdateType() {
        return updateType;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public String getPatchVersion() {
        return patchVersion;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public long getPatchSize() {
        return patchSize;
    }

    public String getPatchMd5() {
        return patchMd5;
    }
}
