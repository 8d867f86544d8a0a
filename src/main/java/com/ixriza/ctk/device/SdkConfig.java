/*
 * Exposes a single constant version string through a static getter.
 */
package com.ixriza.ctk.device;

/**
 * The CTK library's own version, sent as "cv" with every event.
 */
public class SdkConfig {

    private static final String SDK_VERSION = "1.0.0";

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
