/*
 * Lets core code open the entry module's third-party login screen with no compile-time link to
 * that module, looking the service up through ARouterUtil on each call.
 */
package com.ixriza.sdk.core.provider;

import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.EntryProviderService;

/**
 * Facade over the entry module's service; does nothing when no service is registered.
 */
public class EntryProvider {

    public static void openThirdPartyLoginActivity(boolean skipFromLogin) {
        EntryProviderService entryProviderService = ARouterUtil.navigation(EntryProviderService.class);
        if (entryProviderService != null) {
            entryProviderService.openThirdPartyLoginActivity(skipFromLogin);
        }
    }
}
