/*
 * Reads the current Unix time in whole seconds, truncated, and the device's default time zone id,
 * both fresh at each call.
 */
package com.ixriza.sdk.component.util;

import java.util.TimeZone;

public class DateTimeUtil {

    public static long getCurrentTimeBySecond() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The device's time zone id, e.g. "Asia/Shanghai".
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }
}
