/*
 * Holds the login values for one chat session: the app id and key, the game server, the session,
 * the player uid, the game version and the language. Instances come only from Builder, which
 * writes the private fields directly, so there are no setters and any value never set reads back
 * as null. OneMTIMSDKTEST fills it from IxriZaCore and AccountProvider, adding the caller's app
 * id, key and uid.
 */
package com.ixriza.im.entry;

/**
 * What the chat needs from the game and the SDK to log in.
 */
public class IMInitInfo {
    private String appId;
    private String appKey;
    private String serverId;
    private String sessionId;
    private String gameUid;
    private String gameVersion;
    private String language;

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getServerId() {
        return serverId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getGameUid() {
        return gameUid;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public String getLanguage() {
        return language;
    }

    public static class Builder {
        /**
         * Builds a single instance: build returns that same object, so a setter called after build
         * still changes it, and a second build returns the same info.
         */
        private final IMInitInfo info = new IMInitInfo();

        public Builder setAppId(String appId) {
            info.appId = appId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            info.appKey = appKey;
            return this;
        }

        public Builder setServerId(String serverId) {
            info.serverId = serverId;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            info.sessionId = sessionId;
            return this;
        }

        public Builder setGameUid(String gameUid) {
            info.gameUid = gameUid;
            return this;
        }

        public Builder setGameVersion(String gameVersion) {
            info.gameVersion = gameVersion;
            return this;
        }

        public Builder setLanguage(String language) {
            info.language = language;
            return this;
        }

        public IMInitInfo build() {
            return info;
        }
    }
}
