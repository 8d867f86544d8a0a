/*
 * Helpers for the logger: a blank-string test, Logcat output under the IxriZaLogger class name
 * that is muted in the release environment, and a connectivity check.
 */
package com.ixriza.sdk.component.logger.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ixriza.sdk.component.logger.LogConfig;
import com.ixriza.sdk.component.logger.IxriZaLogger;

public class Utils {

    private static final String TAG = IxriZaLogger.class.getSimpleName();

    public static boolean isTrimEmpty(String s) {
        // True for null, empty or whitespace-only input, such as "  ".
        return s == null || s.trim().length() == 0;
    }

    public static void logw(String toastMsg) {
        if (!LogConfig.releaseEnv()) {
            Log.w(TAG, toastMsg);
        }
    }

    public static void loge(String toastMsg) {
        if (!LogConfig.releaseEnv()) {
            Log.e(TAG, toastMsg);
        }
    }

    public static void logi(String toastMsg) {
        if (!LogConfig.releaseEnv()) {
            Log.i(TAG, toastMsg);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo netinfo = cm.getActiveNetworkInfo();
            // False when there is no active network; otherwise both isConnected and the CONNECTED
            // state must hold.
            return netinfo != null && netinfo.isConnected() && netinfo.getState() == NetworkInfo.State.CONNECTED;
        }
    }
}
