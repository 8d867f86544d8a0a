/*
 * Holds string constants naming configuration errors for five third-party sign-in channels, one
 * constant per channel.
 */
package com.ixriza.sdk.user;

public class ConfigErrorNames {
    public static final String WECHAT_CONFIG_ERROR = "WechatConfigError";
    public static final String QQ_CONFIG_ERROR = "QQConfigError";
    public static final String FACEBOOK_CONFIG_ERROR = "FacebookConfigError";
    public static final String GOOGLE_CONFIG_ERROR = "GoogleConfigError";
    public static final String HUAWEI_CONFIG_ERROR = "HuaweiConfigError";
}
