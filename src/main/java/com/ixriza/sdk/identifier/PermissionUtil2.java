/*
 * Tells whether the host app holds WRITE_EXTERNAL_STORAGE. It uses the same SDK-level branching as
 * DeviceInfoUtil: ContextCompat when the app targets 23 or later (or the device is below 23), and
 * PermissionChecker for legacy-target apps on newer devices.
 */
package com.ixriza.sdk.identifier;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

public class PermissionUtil2 {
    private static int checkPermission(Context context, String permission) {
        try {
            // Flags are 0 because only applicationInfo.targetSdkVersion is needed.
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int thisAppTargetSdkVersion = pkgInfo.applicationInfo.targetSdkVersion;
            if (Build.VERSION.SDK_INT >= 23) {
                if (thisAppTargetSdkVersion >= 23) {
                    return ContextCompat.checkSelfPermission(context, permission);
                } else {
                    return PermissionChecker.checkSelfPermission(context, permission);
                }
            } else {
                return ContextCompat.checkSelfPermission(context, permission);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup throws; it falls back to the plain ContextCompat
        // check rather than reporting denial.
        return ContextCompat.checkSelfPermission(context, permission);
    }

    private static boolean hasPermission(Context context, String permission) {
        return checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    static boolean hasStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
