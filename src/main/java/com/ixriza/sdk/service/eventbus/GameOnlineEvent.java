/*
 * Immutable carrier for a player's name, player id, server id, VIP level and game version, all
 * strings fixed in the constructor and read through getters. SocialModuleService subscribes to it
 * and starts web preloading whenever one is posted.
 */
package com.ixriza.sdk.service.eventbus;

public class GameOnlineEvent {

    private String playerName;//角色名
    private String playerId;//角色id
    private String serverId;//服务器id
    private String playerVipLevel;//角色vip等级
    private String gameVersion;//游戏版本号

    /**
     * No argument is checked, so any field may hold null.
     */
    public GameOnlineEvent(String playerName, String playerId, String serverId, String playerVipLevel, String gameVersion) {
        this.playerName = playerName;
        this.playerId = playerId;
        this.serverId = serverId;
        this.playerVipLevel = playerVipLevel;
        this.gameVersion = gameVersion;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getPlayerVipLevel() {
        return playerVipLevel;
    }

    public String getGameVersion() {
        return gameVersion;
    }
}
