/*
 * String constants naming third-party configuration errors; each value is its field name with a
 * capitalised first letter.
 */
package com.ixriza.sdk.report.base;

/**
 * 第三方配置出错时上报的错误名称
 */
public class ThirdPartyConfigErrors {

    public final static String facebookConfigError = "FacebookConfigError";

    public final static String toutiaoConfigError = "ToutiaoConfigError";

    public final static String adjustConfigError = "AdjustConfigError";

    public final static String googleConfigError = "GoogleConfigError";

    public final static String ctkConfigError = "CtkConfigError";

}
