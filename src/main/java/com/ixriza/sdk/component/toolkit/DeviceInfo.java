/*
 * Collects device facts for the toolkit facade: memory figures from ActivityManager, screen
 * density and rotation, the build model and OS version, and a helper that opens an app's store
 * page. Memory is converted from bytes to megabytes. Used memory is total minus available, read
 * from two separate snapshots. Several methods return a neutral value (0, ROTATION_0 or the input
 * dp) when the context or a system service is absent.
 */
package com.ixriza.sdk.component.toolkit;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class DeviceInfo {

    /**
     * 获取可用运行内存(MB)
     */
    static double getAvailableMemory(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return 0;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Bytes become megabytes by dividing by 1024 twice, so 2147483648 bytes gives 2048.0.
        return (double) memoryInfo.availMem / 1024 / 1024;
    }

    /**
     * dp转px工具
     */
    public static int dpToPx(Context context, int dp) {
        if (context == null) {
            return dp;
        }
        // Adding 0.5 before the int cast rounds positive values to nearest: 10 dp at density 2.625
        // gives 26.25 + 0.5 = 26.75, truncated to 27.
        return (int) (dp * getDensity(context) + 0.5);
    }

    /***
     * 获取设备型号
     */
    static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 调起Google Play
     * 
     * @param appPkg 当前应用包名
     * @param marketPkg 跳转的平台包名
     */
    static void openInMarket(Context context, String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg)) {
                return;
            }
            // The market URI asks a store app for the details page of appPkg.
            String url = "market://details?id=" + appPkg;
            Intent mIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            // With marketPkg set, only that package may handle the intent; otherwise the system
            // chooses a handler.
            if (!TextUtils.isEmpty(marketPkg)) {
                mIntent.setPackage(marketPkg);
            }
            // Needed because context may be the application context or another non-Activity
            // context, which cannot start an activity without a new task.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no app handles the intent, startActivity throws; the catch below prints it and
            // the call does nothing.
            context.startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取屏幕密度
     */
    public static float getDensity(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().density;
    }

    static String getOs() {
        return "android";
    }

    /**
     * 获取屏幕方向
     */
    public static int getScreenRotation(Context context) {
        if (context == null) {
            return Surface.ROTATION_0;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return Surface.ROTATION_0;
        }
        Display display = windowManager.getDefaultDisplay();
        if (display == null) {
            return Surface.ROTATION_0;
        }
        // One of Surface.ROTATION_0, 90, 180 or 270, relative to the display's natural
        // orientation.
        return display.getRotation();
    }

    /***
     * 获取系统版本
     */
    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取设备的总内存大小(MB)
     */
    static double getTotalMemory(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return 0;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return (double) memoryInfo.totalMem / 1024 / 1024;
    }

    /**
     * 获取设备占用的内存(MB)
     */
    static double getUsedMemory(Context context) {
        // The two values come from separate getMemoryInfo calls, so the difference can drift if
        // memory changes between them.
        return getTotalMemory(context) - getAvailableMemory(context);
    }
}
