/*
 * Builds the network-report API client on the base URL registered under the "sdkCommon" host tag,
 * asking IxriZaHttp for it on each call.
 */
package com.ixriza.sdk.component.networkanalytics.http;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

public class NetworkAnalyticsApiFactory {
    public static NetworkAnalyticsApiService create() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("sdkCommon"), NetworkAnalyticsApiService.class);
    }
}
