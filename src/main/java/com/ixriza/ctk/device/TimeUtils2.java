/*
 * Converts epoch milliseconds to whole seconds by integer division, so 1999 ms becomes 1, not 2.
 */
package com.ixriza.ctk.device;

public class TimeUtils2 {

    public static long millisToSeconds(long millis) {
        return millis / 1000;
    }

    public static long nowSeconds() {
        return millisToSeconds(System.currentTimeMillis());
    }
}
