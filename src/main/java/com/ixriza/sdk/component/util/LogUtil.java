/*
 * Sends SDK messages to android.util.Log, filtering each one against a single static threshold
 * that every caller shares.
 */
package com.ixriza.sdk.component.util;

import android.util.Log;

/**
 * SDK log output with one level switch; messages below the level are dropped. Messages may be null.
 */
public class LogUtil {

    private static final String TAG = "IxriZaSDK";

    /**
     * android.util.Log levels: 2 VERBOSE prints all, 7 ASSERT prints none.
     */
    private static int logLevel = Log.ERROR;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // With the default ERROR (6), DEBUG (3) fails this test and is dropped;
        // setLogLevel(Log.DEBUG) lets it through.
        if (logLevel <= Log.DEBUG) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (logLevel <= Log.WARN) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (logLevel <= Log.ERROR) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
