/*
 * Holds the string codes that mark a user's account type: guest, normal or channel.
 */
package com.ixriza.sdk.user.base.util;

public class Constants {

    /**
     * 用户类型
     * 游客
     */
    public static final String USER_TYPE_GUEST = "01";
    /**
     * 普通用户
     */
    public static final String USER_TYPE_NORMAL = "02";
    /**
     * 渠道用户
     */
    public static final String USER_TYPE_CHANNEL = "03";
}
