/*
 * Two static network checks that read IxriZaLogger.context on each call and answer false while it
 * is null.
 */
package com.ixriza.sdk.component.logger.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixriza.sdk.component.logger.IxriZaLogger;

/**
 * Network state for the logger, read through IxriZaLogger.context; false before init().
 */
public class NetworkUtils {

    /**
     * True when the active, connected network is Wi-Fi.
     */
    @SuppressWarnings("deprecation")
    public static boolean getWifiEnabled() {
        // Read once into a local, so the null check and the later use see the same context.
        Context context = IxriZaLogger.context;
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Mobile data, Ethernet, or Wi-Fi that is still connecting all return false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnected() {
        Context context = IxriZaLogger.context;
        // What counts as available is decided by Utils.isNetworkAvailable.
        return context != null && Utils.isNetworkAvailable(context);
    }
}
