/*
 * Builds the user email API client by asking IxriZaHttp for a UserEmailApiService bound to the
 * "userCenter" base URL.
 */
package com.ixriza.sdk.user.email;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

public class EmailApiServiceFactory {

    public static UserEmailApiService getEmailApiService(){
        return IxriZaHttp.getApiService(
                SdkHttpUrlManager.getBaseUrl("userCenter"),UserEmailApiService.class);
    }
}
