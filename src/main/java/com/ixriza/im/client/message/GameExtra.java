/*
 * Plain public fields with no behaviour and no parsing of their own. Any field left unset keeps
 * Java's default of null or 0.
 */
package com.ixriza.im.client.message;

/**
 * The game's data about a player or a message, carried as JSON in "extra".
 */
public class GameExtra {
    public String name;
    public String avatar;
    public String customAvatar;
    public String avatarThemeId;
    public String chatThemeId;
    public String contentName;
    public String bizType;
    public String serverId;
    public long updateTime;
    public int switchVipNumber;
    public int switchVipChatThemeId;
    public int switchVipAvatarThemeId;
}
