/*
 * Shows and hides a single policy-and-terms dialog held in a static field. The dialog gets its
 * URLs from the server config plus a resolved language and orientation. Showing first dismisses
 * any earlier dialog, so this class holds at most one. Both methods catch any Throwable and log it
 * instead of throwing.
 */
package com.ixriza.sdk.terms;

import android.app.Activity;
import android.content.res.Configuration;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;

public class IxriZaTerms {
    private static ProtocolDialog protocolDialog;

    public static void showPolicyTerms(Activity activity, ResultCallback callback) {
        try {
            hidePolicyTerms();
            // If the server config is null, the resulting exception is caught and logged and no
            // dialog is shown.
            ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
            protocolDialog =
                    ProtocolDialog.create(activity, serverConfig.getPrivacyPolicyUrl(), serverConfig.getTermsForUsageUrl(),
                            getLanguage(), getScreenOrientation(), callback);

            protocolDialog.show();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    public static void hidePolicyTerms() {
        try {
            if (protocolDialog != null) {
                protocolDialog.dismiss();
                protocolDialog = null;
            }
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * Tries the game language, then the device language, then the app config language, and returns
     * the first non-empty one. Falls back to "en" when all three are empty.
     */
    private static String getLanguage() {
        String language = IxriZaCore.getGameLanguageStr();
        if(!DisplayUtil.isEmpty(language)){
            return language;
        }
        language = DeviceUtil.getDeviceLanguage();
        if(!DisplayUtil.isEmpty(language)){
            return language;
        }

        SDKConfig config = SDKConfigManager.getSDKConfig();
        if (config != null && config.appInfo != null) {
            language = config.appInfo.language;
            if(!DisplayUtil.isEmpty(language)){
                return language;
            }
        }

        return "en";
    }

    /**
     * Defaults to landscape. Only the exact config value "portrait" switches to portrait, so a
     * missing config or any other value stays landscape.
     */
    private static int getScreenOrientation() {
        int direction =
                Configuration.ORIENTATION_LANDSCAPE;
        SDKConfig config = SDKConfigManager.getSDKConfig();
        if (config != null && config.appInfo != null) {
            String screenOrientation = config.appInfo.screenOrientation;
            if ("portrait".equals(screenOrientation)) {
                direction = Configuration.ORIENTATION_PORTRAIT;
            }
        }
        return direction;
    }
}
