/*
 * String names used for SDK log reports: event names for payment, network, server API, device ID,
 * preload, config and push-token reports, extra keys "what", "where" and "exception", and
 * login-related account events. The reported text is the literal value, not the constant name.
 * Renaming a constant changes nothing that gets sent, but editing a value changes what reports
 * contain.
 */
package com.ixriza.sdk.core.util;

public class LogReportConstants {
    public static final String REPORT_PAY_FAILED = "reportPayFailed";

    public static final String NETWORK_ERROR = "networkError";

    public static final String SERVER_API_ERROR = "serverApiError";

    public static final String SERVER_API_PARSE_ERROR = "serverApiParseError";

    public static final String REPORT_DEVICE_ID = "reportDeviceId";

    public static final String H5_PRELOAD_FAILED = "h5PreloadFailed";

    /**
     * The value is used exactly as written and does not repeat the constant name, so matching on
     * the reported text must use this literal.
     */
    public static final String SDK_SERVER_CONFIG = "sdkServerConig";

    public static final String SDK_CONFIG = "sdkConfig";

    public static final String PUSH_TOKEN = "pushToken";

    /**
     * extra key word
     */
    public static final String EXTRA_KEY_WHAT = "what";

    public static final String EXTRA_KEY_WHERE = "where";

    public static final String EXTRA_KEY_EXCEPTION = "exception";

    /**
     * 登陆相关log
     */

    public static final String ACCOUNT_CACHE = "accountCache";

    public static final String ACCOUNT_PARSE = "accountParse";

    public static final String ACCOUNT_CREATE = "accountCreate";

    public static final String ACCOUNT_FACEBOOK_AUTH = "accountFacebookAuth";

    public static final String ACCOUNT_FACEBOOK_SERVER_AUTH = "accountFacebookServerAuth";

    public static final String ACCOUNT_WECHAT_SERVER_AUTH = "accountWechatServerAuth";

    public static final String ACCOUNT_GOOGLE_AUTH = "accountGoogleAuth";

    public static final String ACCOUNT_GOOGLE_SERVER_AUTH = "accountGoogleServerAuth";

    public static final String ACCOUNT_QQ_SERVER_AUTH = "accountQQServerAuth";
}
