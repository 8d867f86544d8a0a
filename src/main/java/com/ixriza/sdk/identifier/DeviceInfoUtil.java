/*
 * Static helpers that read device properties through Android system services, each checking
 * READ_PHONE_STATE where the platform requires it. hasReadPhoneStatePermission gates getDeviceId3
 * and getSerialNumber. md5 turns a string into a lowercase hex digest. Failures are reported as an
 * empty string, "unknown" or false rather than thrown, except where a system call itself throws.
 */
package com.ixriza.sdk.identifier;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import java.security.MessageDigest;

class DeviceInfoUtil {

    /**
     * 判断是否主线程
     */
    static boolean isMainThread() {
        // Compares this thread's Looper with the main one. Callers use it to refuse blocking work
        // on the UI thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    static boolean hasReadPhoneStatePermission(Context context) {
        // Stays -1 if the package lookup throws; since PERMISSION_GRANTED is 0, that case reports
        // no permission.
        int checkResult = -1;
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            int thisAppTargetSdkVersion = pkgInfo.applicationInfo.targetSdkVersion;
            if (Build.VERSION.SDK_INT >= 23) {
                // Apps targeting below 23 on API 23+ are checked through PermissionChecker, which
                // also reflects the app-op state that legacy-target apps are granted under.
                if (thisAppTargetSdkVersion >= 23) {
                    checkResult = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                } else {
                    checkResult = PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                }
            } else {
                checkResult = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkResult == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * MD5加密
     *
     * @param src 加密字符串
     */
    static String md5(String src) {
        char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // Uses the platform default charset, so the digest depends on that encoding for
            // non-ASCII input.
            byte[] strTemp = src.getBytes();
            // 使用MD5创建MessageDigest对象
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] buf = mdTemp.digest();
            final int len = buf.length;
            char[] out = new char[len * 2];
            int i, j;
            for (i = 0, j = 0; i < len; i++) {
                byte byte0 = buf[i];
                // The high nibble comes first. For byte 0xA7 (-89), promotion gives 0xFFFFFFA7,
                // >>>4 and &0x0f leave 0xA, giving 'a', then 0x7 gives '7'. A 16-byte digest
                // yields 32 characters.
                out[j++] = HEX_DIGITS[(byte0 >>> 4) & 0x0f];
                out[j++] = HEX_DIGITS[byte0 & 0x0f];
            }
            return new String(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when hashing throws, so callers get "" instead of an exception.
        return "";
    }

    /**
     * 获取设备ID, 没有READ_PHONE_STATE权限，返回空字符串
     */
    static String getDeviceId3(Context context) {
        if (hasReadPhoneStatePermission(context)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns whatever the platform gives, which may be null.
            return tm.getDeviceId();
        }
        return "";
    }

    /**
     * 获取Wifi的MacAddress
     */
    static String getWifiMacAddress(Context context) {
        // No permission check is made here; a null manager or connection info would throw.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * 获取系统内置序列号, android9以后需要READ_PHONE_STATE权限，没有就返回 "unknown"
     */
    static String getSerialNumber(Context context) {
        // API 28 replaced the Build.SERIAL field with Build.getSerial(), which needs the
        // phone-state permission.
        if (Build.VERSION.SDK_INT >= 28) {
            if (hasReadPhoneStatePermission(context)) {
                return Build.getSerial();
            }
            return "unknown";
        }

        return Build.SERIAL;
    }

    /**
     * 获取安卓ID
     */
    static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }




}
