package com.ixriza.sdk.social.http;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

/**
 * The social module's Retrofit services, each on its SDK host.
 */
public class ApiServiceProvider {

    public static SdkCommonApiService getSdkCommonApiService() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.SDK_COMMON), SdkCommonApiService.class);
    }

    public static FAQApiService getFAQApiService() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.FAQ), FAQApiService.class);
    }

    /** The unread-count service on a host (SdkHttpUrlManager key). */
    public static MessageApiService getMessageApiService(String host) {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(host), MessageApiService.class);
    }
}
