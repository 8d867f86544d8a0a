/*
 * Builds the Facebook user API service through the shared HTTP component, aimed at the base URL
 * registered under the "userCenter" key.
 */
package com.ixriza.sdk.user.facebook.http;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

public class FacebookApiProvider {

    public static UserFacebookApiService getUserFacebookApi() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("userCenter"), UserFacebookApiService.class);
    }
}
