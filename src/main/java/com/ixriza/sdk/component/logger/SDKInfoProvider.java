/*
 * App and device values that the logger reads through SDKInfoProviderProxy.
 */
package com.ixriza.sdk.component.logger;

/**
 * 连接具体的业务逻辑
 *
 */

public interface SDKInfoProvider {
    String appLang();

    String appId();

    String getAppKey();

    String adId();

    String ltDeviceId();

    String sdkVersion();

    String appInfoChannel();
}
