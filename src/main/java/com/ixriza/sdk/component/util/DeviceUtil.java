/*
 * Gathers identifiers, locale, screen and OS facts from platform services, each in its own static
 * method with no shared state. Methods that need the phone-state permission check it first and
 * catch exceptions, so callers get a string, never an exception. Screen rotation and dp conversion
 * are passed on to DeviceInfo.
 */
package com.ixriza.sdk.component.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixriza.sdk.component.toolkit.DeviceInfo;

import java.io.File;
import java.util.Locale;

/**
 * Device facts for request bodies and reports. Values that need a missing permission come back
 * empty (or "unknown" for the serial) instead of throwing.
 */
public class DeviceUtil {

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings may return null for this key; it is mapped to "".
        return androidId == null ? "" : androidId;
    }

    private static boolean hasPhoneStatePermission(Context context) {
        // Checks the permission held by the calling process or this app; only when it is granted
        // are the telephony id calls tried.
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            if (hasPhoneStatePermission(context)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Any exception from the telephony call, such as a SecurityException, falls
                // through to the final return of "".
                String imei = tm == null ? null : tm.getDeviceId();
                return imei == null ? "" : imei;
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // getConnectionInfo is dereferenced directly; any failure there is caught and gives
            // "".
            String mac = wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber(Context context) {
        // From API 28 the serial comes from Build.getSerial, which needs the phone-state
        // permission, so "unknown" is returned without it; older versions read the Build.SERIAL
        // field.
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                return hasPhoneStatePermission(context) ? Build.getSerial() : "unknown";
            } catch (Exception e) {
                return "unknown";
            }
        }
        return Build.SERIAL;
    }

    /**
     * Language and country of the device, e.g. "en-US".
     */
    public static String getDeviceLanguage() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // A locale with no country gives the language alone, e.g. "en" rather than "en-US".
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOS() {
        return "android";
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenRotation(Context context) {
        return DeviceInfo.getScreenRotation(context);
    }

    /**
     * "1" when an su binary is found on the usual paths, else "0".
     */
    public static String isJailbreak() {
        // The first path that exists is enough to return "1"; the rest are not checked.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return "1";
            }
        }
        return "0";
    }

    public static int dp2px(Context context, int dp) {
        return DeviceInfo.dpToPx(context, dp);
    }
}
