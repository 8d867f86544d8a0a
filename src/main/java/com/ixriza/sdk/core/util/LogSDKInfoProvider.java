package com.ixriza.sdk.core.util;

import com.ixriza.sdk.component.logger.SDKInfoProvider;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

/**
 * Supplies SDK and device fields to the logger. Every call reads the current IxriZaCore state, so
 * values reflect initialization at the moment of logging.
 */
public class LogSDKInfoProvider implements SDKInfoProvider {

    @Override
    public String appLang() {
        return IxriZaCore.getGameLanguageStr();
    }

    @Override
    public String appId() {
        return IxriZaCore.getGameAppId();
    }

    @Override
    public String getAppKey() {
        return IxriZaCore.getGameAppKey();
    }

    @Override
    public String adId() {
        // This is a synchronous read and may block the calling thread.
        return IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getAdIdSync();
    }

    @Override
    public String ltDeviceId() {
        return IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceIdSync();
    }

    @Override
    public String sdkVersion() {
        return IxriZaCore.getSdkVersion();
    }

    @Override
    public String appInfoChannel() {
        return IxriZaCore.getGameChannel();
    }
}
