/*
 * Checks whether the app currently holds a runtime permission, choosing the check by device API
 * level and the app's targetSdkVersion. checkPermission returns the raw PackageManager result,
 * isPermissionGranted turns it into a boolean, and the two has… helpers bind it to specific
 * manifest permissions.
 */
package com.ixriza.sdk.component.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

class PermissionUtil {

    /**
     * Returns PERMISSION_GRANTED or a denial code. On API 23+ with target 23+, ContextCompat
     * checks the runtime grant. With a lower target it uses PermissionChecker, whose result also
     * takes app-op state into account.
     */
    static int checkPermission(Context context,String permission){
        // 6.0以下，不用动态获取权限,还有6.0以上，targetSdkVersion<23,也不用动态获取权限
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            int targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (targetSdkVersion >= Build.VERSION_CODES.M) {
                    return ContextCompat.checkSelfPermission(context, permission);
                } else {
                    return PermissionChecker.checkSelfPermission(context, permission);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached below API 23, or when the package lookup throws, so a failed lookup still yields
        // a normal ContextCompat check.
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /**
     * Any result other than PERMISSION_GRANTED, including PermissionChecker's app-op denial codes,
     * counts as not granted.
     */
    static boolean isPermissionGranted(Context context, String permission) {
        int result = checkPermission(context,permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    static boolean hasReadPhoneStatePermission(Context context) {
        return isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    static boolean hasWriteExternalStoragePermission(Context context) {
        return isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

}
