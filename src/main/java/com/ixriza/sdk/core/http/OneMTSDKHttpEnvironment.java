/*
 * Lists the four backend environments, from development builds through release.
 */
package com.ixriza.sdk.core.http;

/**
 * Which backend the SDK talks to; SdkHttpUrlManager picks the hosts for it.
 */
public enum OneMTSDKHttpEnvironment {
    DEV,
    DEBUG,
    BETA,
    RELEASE
}
