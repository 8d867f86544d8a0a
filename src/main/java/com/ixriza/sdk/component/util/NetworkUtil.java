/*
 * Reports connection details from Android system services: a coarse network class string built
 * from ConnectivityManager and TelephonyManager, plus the SIM operator code and name. The carrier
 * name is read only when PermissionUtil confirms READ_PHONE_STATE; otherwise it is left empty.
 */
package com.ixriza.sdk.component.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {
    /**
     * Returns "unknown" when there is no active network or it is neither connected nor connecting.
     * Mobile subtypes map to "2g", "3g" or "4g", and any subtype not listed stays "unknown". Wi-Fi
     * gives "wifi", and every other transport, such as ethernet, stays "unknown". For example, an
     * HSPAP mobile network yields "3g".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        String type = "unknown";
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            return type;
        }
        int t = networkInfo.getType();
        if (t == ConnectivityManager.TYPE_MOBILE) {
            int subType = networkInfo.getSubtype();
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    type = "2g";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    type = "3g";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    type = "4g";
                    break;
            }
        } else if (t == ConnectivityManager.TYPE_WIFI) {
            type = "wifi";
        }
        return type;
    }

    public static String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // This is the numeric operator code from the SIM, not a display name; a null result
        // becomes an empty string.
        String code = manager.getSimOperator();
        return code == null ? "" : code;
    }

    public static String getCarrierName(Context context) {
        String name = "";
        // Without READ_PHONE_STATE the name stays empty, so callers cannot tell a missing
        // permission from an empty operator name.
        if(PermissionUtil.hasReadPhoneStatePermission(context)){
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            name = manager.getSimOperatorName();
        }
        return name;
    }
}
