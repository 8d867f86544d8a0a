/*
 * Routes game-player updates, social queries and the FAQ and feedback screens to a
 * SocialActionProviderService that ARouterUtil resolves on each call. When the service is missing,
 * actions are dropped and the queries return an empty string.
 */
package com.ixriza.sdk.core.provider;

import android.app.Activity;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.SocialActionProviderService;

public class SocialProvider {

    public static void updateGamePlayer(String roleId, String roleNickname, String gameServerId, String roleIconUrl, String extension) {
        // The extension is stored first and in every case, so IxriZaCore keeps the latest value
        // even when no social service exists.
        IxriZaCore.setGamePlayerExtension(extension);

        SocialActionProviderService socialActionProviderService = ARouterUtil.navigation(SocialActionProviderService.class);
        if (socialActionProviderService != null) {
            socialActionProviderService.updateGamePlayer(roleId, roleNickname, gameServerId, roleIconUrl, extension);
        }
    }

    public static String getSocialUserId() {
        SocialActionProviderService socialActionProviderService = ARouterUtil.navigation(SocialActionProviderService.class);
        if (socialActionProviderService != null) {
            // String.valueOf converts the service's value to text; for example, a returned 42
            // becomes "42".
            return String.valueOf(socialActionProviderService.getSocialUserId());
        }
        return "";
    }

    public static String getSocialShareUrl() {
        SocialActionProviderService socialActionProviderService = ARouterUtil.navigation(SocialActionProviderService.class);
        if (socialActionProviderService != null) {
            // The URL is returned just as the service gives it, without being mapped to an empty
            // string.
            return socialActionProviderService.getSettingsShareUrl();
        }
        return "";
    }

    public static void openFaqQuestion(String faqId) {
        SocialActionProviderService socialActionProviderService = ARouterUtil.navigation(SocialActionProviderService.class);
        if (socialActionProviderService != null) {
            socialActionProviderService.openFaqQuestion(faqId);
        }
    }

    public static void openSecurityCodeFeedback(Activity activity) {
        // Shortcut that opens feedback with the fixed type "securityCode".
        openFeedback(activity, "securityCode");
    }

    public static void openFeedback(Activity activity, String type) {
        SocialActionProviderService socialActionProviderService = ARouterUtil.navigation(SocialActionProviderService.class);
        if (socialActionProviderService != null) {
            socialActionProviderService.openFeedback(activity, type);
        }
    }
}
