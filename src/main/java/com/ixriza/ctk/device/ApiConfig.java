/*
 * Builds the report API's base URL from a host set at runtime or the SDK default.
 */
package com.ixriza.ctk.device;

import android.text.TextUtils;

import com.ixriza.sdk.core.http.SdkHttpUrlManager;

/**
 * Base URL of the CTK report API: the host set through CTKLibrary.setApiHostname, else the SDK's
 * "ctkReport" default for the current environment. Always ends in "/" (Retrofit needs it).
 */
public class ApiConfig {

    private static volatile String hostname;

    public static void setHostname(String url) {
        hostname = url;
    }

    public static String getApiBaseUrl() {
        String url = TextUtils.isEmpty(hostname) ? SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.CTK_REPORT) : hostname;
        return url.endsWith("/") ? url : url + "/";
    }
}
