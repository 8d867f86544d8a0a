/*
 * Fetches the push token from a PushProviderService that ARouterUtil looks up on each call, and
 * returns an empty string when the service is absent or returns null.
 */
package com.ixriza.sdk.core.provider;

import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.PushProviderService;

public class PushProvider {

    public static String getPushToken() {
        String pushToken = "";
        PushProviderService pushProviderService = ARouterUtil.navigation(PushProviderService.class);
        if (pushProviderService != null) {
            pushToken = pushProviderService.getPushToken();
        }
        if (pushToken == null) {
            pushToken = "";
        }
        return pushToken;
    }

}
