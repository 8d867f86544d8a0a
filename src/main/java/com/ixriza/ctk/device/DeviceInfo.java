/*
 * Collects device, system, network, audio, battery, memory and storage facts from Android
 * services, system files, reflection and Build constants. The methods share no state: each takes
 * the Context it needs and reads fresh values on every call. Services are looked up through the
 * application context where a lookup might otherwise hold an activity.
 */
package com.ixriza.ctk.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import androidx.core.app.NotificationManagerCompat;

import com.ixriza.ctk.network.NetworkType;
import com.ixriza.ctk.network.NetworkUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.TimeZone;

/**
 * Device facts for the CTK "whom" map. Each lookup that can fail (permission, missing service)
 * gives "" or 0 instead of throwing.
 */
public class DeviceInfo {

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Null from Settings becomes "", so callers never get null.
            return id == null ? "" : id;
        } catch (Throwable t) {
            return "";
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getWifiMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            // Without the needed permission or Wi-Fi service the result is "".
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getWlan0MacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 with a hardware address counts; the first match
                // wins.
                if (!"wlan0".equalsIgnoreCase(nif.getName()) || nif.getHardwareAddress() == null) {
                    continue;
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : nif.getHardwareAddress()) {
                    // Colon-separated upper-case pairs, for example bytes 2, 26, 255 give
                    // "02:1A:FF".
                    mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02X", b));
                }
                return mac.toString();
            }
        } catch (Throwable t) {
            // no interface list
        }
        return "";
    }

    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable t) {
            // Used when the WebView user agent cannot be read; "" if the property is unset too.
            String agent = System.getProperty("http.agent");
            return agent == null ? "" : agent;
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getSerialNumber(Context context) {
        try {
            // From Android O on, getSerial needs phone-state permission; the SecurityException
            // without it is caught and gives "".
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * 1 when an su binary is found, else 0.
     */
    public static int getRootState() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            // Only these four fixed paths are checked.
            if (new File(dir + "su").exists()) {
                return 1;
            }
        }
        return 0;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCpuModel() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // The first line starting with Hardware or model name wins; without a colon,
                // indexOf gives -1, so the whole line is returned trimmed.
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Throwable t) {
            // unreadable
        }
        // Used when the file cannot be read or has neither line.
        return Build.HARDWARE;
    }

    public static String getCpuAbi() {
        // The first ABI is the device's preferred one.
        return Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getRadioVersion() {
        try {
            return Build.getRadioVersion();
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getBasebandVersion() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            // Reflection reaches the hidden SystemProperties.get; any failure, including access
            // being refused, gives "".
            return (String) properties.getMethod("get", String.class, String.class)
                    .invoke(null, "gsm.version.baseband", "");
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getBoard() {
        return Build.BOARD;
    }

    public static String getFingerprint() {
        return Build.FINGERPRINT;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * IMEI where the app may read it (READ_PHONE_STATE, before Android 10), else "".
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getDeviceId2(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getTimeZoneName() {
        return TimeZone.getDefault().getID();
    }

    public static String getSimOperator2(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String op = tm == null ? null : tm.getSimOperatorName();
            return op == null ? "" : op;
        } catch (Throwable t) {
            return "";
        }
    }

    @SuppressLint("MissingPermission")
    public static String getWifiSsid(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            // The connection info wraps the SSID in quotes, for example "\"home\"" becomes home.
            return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
        } catch (Throwable t) {
            return "";
        }
    }

    public static int getMaxMediaVolume(Context context) {
        // Unlike the lookups above, this one has no catch, so an exception from the service
        // reaches the caller.
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio == null ? 0 : audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getMediaVolume(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio == null ? 0 : audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * BatteryManager status (charging, full, ...) from the sticky battery broadcast.
     */
    public static int getBatteryStatus(Context context) {
        Intent battery = batteryIntent(context);
        // 0 when no battery broadcast is available.
        return battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
    }

    /**
     * Battery level in percent.
     */
    public static int getBatteryLevel(Context context) {
        Intent battery = batteryIntent(context);
        if (battery == null) {
            return 0;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // Example: level 45 on scale 50 gives 90; a scale of 0 or less returns the raw level.
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return scale <= 0 ? level : level * 100 / scale;
    }

    private static Intent batteryIntent(Context context) {
        try {
            // A null receiver registers nothing and only returns the last sticky battery intent.
            return context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Total memory in bytes (MemTotal of /proc/meminfo).
     */
    public static long getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line = reader.readLine();
            // Only the first line is read; "MemTotal:  3882312 kB" keeps its digits, 3882312,
            // times 1024 gives bytes.
            if (line != null && line.startsWith("MemTotal")) {
                return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
            }
        } catch (Throwable t) {
            // unreadable
        }
        // Fallback is the heap limit of this process, not device memory.
        return Runtime.getRuntime().maxMemory();
    }

    public static long getTotalStorage() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // Measured on the data partition, which holds app data.
            return stat.getTotalBytes();
        } catch (Throwable t) {
            return 0;
        }
    }

    public static long getAvailableStorage() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getAvailableBytes();
        } catch (Throwable t) {
            return 0;
        }
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // May return null, so callers check before reading width and height.
        return metrics == null ? null : new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static boolean isNotificationEnabled(Context context) {
        try {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Throwable t) {
            // When the check fails, notifications are assumed enabled.
            return true;
        }
    }

    /**
     * Network type name: none, wifi, 2g, 3g, 4g, 5g or unknown.
     */
    public static String getNetworkType(Context context) {
        NetworkType type = NetworkUtils2.getNetworkType(context);
        return type.getName();
    }
}
