/*
 * Returns the current user and session IDs from an AccountProviderService that ARouterUtil looks
 * up on every call. If no service is found, or the service returns null, callers get an empty
 * string instead.
 */
package com.ixriza.sdk.core.provider;

import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.AccountProviderService;

public class AccountProvider {

    public static String getUserId() {
        String userId = "";
        AccountProviderService accountProviderService = ARouterUtil.navigation(AccountProviderService.class);
        if (accountProviderService != null) {
            userId = accountProviderService.getUserId();
        }
        // A null from the service is also turned into "", so callers never receive null.
        if (userId == null) {
            userId = "";
        }
        return userId;
    }

    public static String getSessionId() {
        String sessionId = "";
        AccountProviderService accountProviderService = ARouterUtil.navigation(AccountProviderService.class);
        if (accountProviderService != null) {
            sessionId = accountProviderService.getSessionId();
        }
        if (sessionId == null) {
            sessionId = "";
        }
        return sessionId;
    }
}
