/*
 * Wraps a provider that may be null: each getter forwards to the matching SDKInfoProvider method,
 * or returns an empty string when no provider was given. A given provider's own results, null
 * included, pass through unchanged.
 */
package com.ixriza.sdk.component.logger;

/**
 * SDKInfoProviderProxy 代理类，避免 SDKInfoProvider 类传递 null 进来
 *
 */

public class SDKInfoProviderProxy {
    /**
     * Set once in the constructor, so a new provider needs a new proxy, which is what
     * setSDKInfoProvider creates.
     */
    private SDKInfoProvider provider;

    public SDKInfoProviderProxy(SDKInfoProvider sdkInfoProvider) {
        provider = sdkInfoProvider;
    }

    public String getAppLang() {
        return provider == null ? "" : provider.appLang();
    }

    public String getAppId() {
        return provider == null ? "" : provider.appId();
    }

    public String getAppKey() {
        return provider == null ? "" : provider.getAppKey();
    }

    public String getAdId() {
        return provider == null ? "" : provider.adId();
    }

    public String getLtDeviceId() {
        return provider == null ? "" : provider.ltDeviceId();
    }

    public String getSdkVersion() {
        return provider == null ? "" : provider.sdkVersion();
    }

    public String getAppInfoChannel() {
        return provider == null ? "" : provider.appInfoChannel();
    }

}
