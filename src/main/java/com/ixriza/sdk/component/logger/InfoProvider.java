/*
 * Static accessors that gather one device or app fact per call. Each one reads
 * IxriZaLogger.context directly or hands it to DeviceUtil, NetworkUtil or NetTraceReportBuilder.
 * Nothing is cached, so every call queries the system again. Accessors that use the context
 * themselves fail if IxriZaLogger.context is still null.
 */
package com.ixriza.sdk.component.logger;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.ixriza.sdk.component.networkanalytics.http.NetTraceReportBuilder;
import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.component.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device and app facts for the log bodies, read from IxriZaLogger.context. Callers (BodyFactory)
 * catch what these throw.
 */
public class InfoProvider {

    /**
     * Network of the active connection, as NetworkUtil names it.
     */
    public enum NetworkType {
        WIFI("wifi"),
        NET_2G("2g"),
        NET_3G("3g"),
        NET_4G("4g"),
        UNKNOWN("unknown");

        /**
         * Lowercase label that getNetworkType compares with NetworkUtil's result.
         */
        private final String netType;

        NetworkType(String netType) {
            this.netType = netType;
        }

        public String getNetType() {
            return netType;
        }
    }

    /**
     * All context reads go through here, so they all share IxriZaLogger's context and its null
     * state.
     */
    private static Context context() {
        return IxriZaLogger.context;
    }

    public static String getAppPackageName() {
        return context().getPackageName();
    }

    @SuppressWarnings("deprecation")
    public static long getAppVersionCode() throws Exception {
        PackageInfo info = context().getPackageManager().getPackageInfo(getAppPackageName(), 0);
        // getLongVersionCode exists from API 28; older devices only have the int versionCode,
        // which is widened to long.
        return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
    }

    public static boolean isDeviceRooted() {
        // Only exactly "1" counts as rooted; null or any other string gives false.
        return "1".equals(DeviceUtil.isJailbreak());
    }

    /**
     * IMEI/MEID; "" without READ_PHONE_STATE.
     */
    public static String getDeviceId() {
        return DeviceUtil.getImei(context());
    }

    public static String getAndroidID() {
        return DeviceUtil.getAndroidId(context());
    }

    public static String getMacAddress() {
        return DeviceUtil.getMacAddress(context());
    }

    public static String getSerial() {
        return DeviceUtil.getSerialNumber(context());
    }

    /**
     * WebView user agent with control and non-ASCII characters written as \\uXXXX.
     */
    public static String getUserAgent() {
        return NetTraceReportBuilder.getUserAgent();
    }

    public static String getCPUName() {
        return NetTraceReportBuilder.getCpuName();
    }

    /**
     * Total RAM in MB.
     */
    public static long getTotalMemory() {
        return NetTraceReportBuilder.getTotalMemoryMb();
    }

    /**
     * Size of the data partition in MB.
     */
    public static long getTotalSize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Converts bytes to MB by integer division by 1,048,576, rounding down; for example,
        // 64,424,509,440 bytes gives 61,440.
        return statFs.getTotalBytes() / (1024 * 1024);
    }

    /**
     * Free space of the data partition in MB.
     */
    public static String getFreeStorageSize() {
        return NetTraceReportBuilder.getFreeStorageMb();
    }

    public static int getScreenWidth() {
        return DeviceUtil.getScreenWidth(context());
    }

    public static int getScreenHeight() {
        return DeviceUtil.getScreenHeight(context());
    }

    public static String getNetworkOperatorName() {
        // The telephony service can be absent; a missing service and a null name both give "".
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /**
     * Soft "Max processes" limit of this process from /proc/self/limits; threads count against
     * it. -1 when unknown or unlimited.
     */
    public static long getThreadsLimit() {
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/self/limits"))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("Max processes")) {
                    // For a line "Max processes 12000 12000 processes", the text after the label
                    // is trimmed and split on spaces and starts with the soft limit 12000.
                    // "unlimited" fails parsing and ends as -1.
                    String[] parts = line.substring("Max processes".length()).trim().split("\\s+");
                    return Long.parseLong(parts[0]);
                }
            }
        } catch (Exception e) {
            // unknown
        }
        // Also returned when no line starts with Max processes.
        return -1L;
    }

    public static NetworkType getNetworkType() {
        // Matches NetworkUtil's string against each constant's label; for example, "4g" gives
        // NET_4G, while "5g" or null gives UNKNOWN.
        String type = NetworkUtil.getNetworkType(context());
        for (NetworkType networkType : NetworkType.values()) {
            if (networkType.getNetType().equals(type)) {
                return networkType;
            }
        }
        return NetworkType.UNKNOWN;
    }
}
