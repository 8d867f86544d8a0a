/*
 * Thin wrappers over android.util.Log. The debug and verbose calls read CTKLibrary's debug flag at
 * every call, so switching debug on or off takes effect at once.
 */
package com.ixriza.ctk.device;

import android.util.Log;

import com.ixriza.ctk.CTKLibrary;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * CTK log output: errors always, debug and verbose lines only when CTKLibrary is in debug mode.
 */
public class Logger {

    public static String tagPrefix = "OneMTCTK_";

    public static void logError(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" instead of handing null to Log.
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(String msg) {
        logError(tagPrefix, msg);
    }

    public static void logDebug(String tag, String msg) {
        if (CTKLibrary.getInstance().isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logVerbose(String tag, String msg) {
        if (CTKLibrary.getInstance().isDebug()) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static String getStackTraceText(Throwable t) {
        // A null throwable yields an empty string, so callers can append the result without a
        // check.
        if (t == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
