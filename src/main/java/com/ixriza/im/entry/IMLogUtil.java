/*
 * Writes debug-level lines under the tag OneMTIM, and only while the public DEBUG flag is true.
 */
package com.ixriza.im.entry;

import android.util.Log;

/**
 * The chat's debug log (on in the debug, beta and dev environments).
 */
public class IMLogUtil {
    public static boolean DEBUG = false;

    public static void xlogD(String message) {
        if (DEBUG) {
            Log.d("OneMTIM", message);
        }
    }
}
