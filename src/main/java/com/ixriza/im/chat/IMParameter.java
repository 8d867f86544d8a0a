/*
 * One process-wide holder that the game and the SDK fill through setters and the chat reads back.
 * A switch flag rises only when an already set value changes, so the first set from null never
 * raises it. Nothing here clears the flags.
 */
package com.ixriza.im.chat;

import android.text.TextUtils;

/**
 * The chat's parameters from the game and the SDK (app, session, player, server, language) and its
 * display settings. A setter that changes the app id, game uid or language raises its isSwitch flag,
 * which the next connect acts on.
 */
public class IMParameter {

    public static final String IM_VERSION = "1.0.0";

    private static final IMParameter INSTANCE = new IMParameter();

    /**
     * Public fields written without locking. Once true, a flag stays true until other code sets it
     * to false.
     */
    public boolean isSwitchLanguage;
    public boolean isSwitchAppId;
    public boolean isSwitchGameUid;

    private String appId;
    private String appKey;
    private String serverId;
    private String sessionId;
    private String gameUid;
    private String gameVersion;
    private String language;
    private boolean showExpandSwitch;
    /**
     * Fully opaque by default, and the blur radius starts at 0.
     */
    private float alpha = 1f;
    private float blurRadius;

    public static IMParameter getInstance() {
        return INSTANCE;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        // Example: a first call with "a" leaves the flag false. A later call with "b" sets it,
        // while setting "a" over "a" does not. TextUtils.equals treats two nulls as equal, and
        // setting null over a value also raises the flag.
        if (this.appId != null && !TextUtils.equals(this.appId, appId)) {
            isSwitchAppId = true;
        }
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getServerid() {
        return serverId;
    }

    /** The server id the long connection names (the game server the player is on). */
    public String getConnectServerId() {
        // Returns the same serverId as getServerid.
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        if (this.gameUid != null && !TextUtils.equals(this.gameUid, gameUid)) {
            isSwitchGameUid = true;
        }
        this.gameUid = gameUid;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        if (this.language != null && !TextUtils.equals(this.language, language)) {
            isSwitchLanguage = true;
        }
        this.language = language;
    }

    public boolean isShowExpandSwitch() {
        return showExpandSwitch;
    }

    public void setShowExpandSwitch(boolean showExpandSwitch) {
        this.showExpandSwitch = showExpandSwitch;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
    }
}
