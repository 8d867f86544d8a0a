/*
 * Holds a player's role, VIP level, push id and server placement, parsed from JSON. parse
 * substitutes a shared EMPTY instance when parsing yields null, and isEmpty recognizes it by
 * identity, so a parsed object with every field unset is still not empty; isValid checks
 * completeness separately.
 */
package com.ixriza.sdk.billing.model;

import android.text.TextUtils;

import com.ixriza.sdk.core.util.GsonUtil;

public class BizInfo {
    /**
     * Shared by every failed parse, so setters called on it affect all holders.
     */
    private static final BizInfo EMPTY = new BizInfo();
    private int level;// 角色等级
    private int vipLevel;// VIP等级
    private int pushId;
    private String roleId;// 角色ID
    private String gameUid;// 游戏UID
    private String serverId;// 服务器ID
    private String zoneId;// 游戏大区ID


    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getPushId() {
        return pushId;
    }

    public void setPushId(int pushId) {
        this.pushId = pushId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public static BizInfo parse(String infoJson) {
        BizInfo info = GsonUtil.fromJsonStr(infoJson, BizInfo.class);
        return info == null ? EMPTY : info;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    /**
     * Requires all four string ids to be non-empty; the levels and pushId are not checked, so zero
     * passes.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(zoneId)
                && !TextUtils.isEmpty(serverId)
                && !TextUtils.isEmpty(gameUid)
                && !TextUtils.isEmpty(roleId);
    }
}
