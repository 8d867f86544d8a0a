/*
 * Holds each endpoint as a static string built from one base. All of them are null until
 * setBaseUrl runs, so it must run before any request.
 */
package com.ixriza.im.chat.net.api;

/**
 * The chat's HTTP endpoints, under the base that Config sets for the environment.
 */
public class ApiConstants {

    public static String API_IMAUTH;
    public static String API_CONFIG;
    public static String API_SERVER_TIME;
    public static String API_GDPR_USER_LIST;
    public static String API_REPORT;
    public static String API_TRANSLATE;
    public static String API_UPDATE_USER_SETTING;

    public static void setBaseUrl(String base) {
        if (base == null) {
            base = "";
        }
        // Adds a missing slash, so base "a" gives "a/im/v1/config". An empty base leaves relative
        // paths, which OKHttpHelper turns into onFailure.
        if (!base.isEmpty() && !base.endsWith("/")) {
            base += "/";
        }
        API_IMAUTH = base + "im/v1/auth";
        API_CONFIG = base + "im/v1/config";
        API_SERVER_TIME = base + "im/v1/serverTime";
        API_GDPR_USER_LIST = base + "im/v1/gdprUserList";
        API_REPORT = base + "im/v1/report";
        API_TRANSLATE = base + "im/v1/translate";
        API_UPDATE_USER_SETTING = base + "im/v1/userSetting";
    }
}
