/*
 * Static helpers over the platform and AndroidX permission APIs. They cover a grant-state check
 * that chooses its checker by device and target SDK, a wrapper around the system request,
 * rationale queries for one permission or a list, and a reader for the permissions the manifest
 * requests.
 */
package com.ixriza.sdk.component.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionUtil {

    /**
     * Returns a PackageManager permission constant rather than a boolean, and PermissionManager
     * compares it with PERMISSION_DENIED.
     */
    public static int checkPermission(Context context, String permission) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES);
            int targetSDKVersion = packageInfo.applicationInfo.targetSdkVersion;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // An app targeting API 23 or above reads its runtime grant state; for a lower
                // target, PermissionChecker also takes app-op state into account.
                if (targetSDKVersion >= Build.VERSION_CODES.M) {
                    return ContextCompat.checkSelfPermission(context, permission);
                } else {
                    return PermissionChecker.checkSelfPermission(context, permission);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached below API 23 or when the package lookup throws.
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        // Only PERMISSION_GRANTED counts; any denied value gives false.
        return checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions,
                                          int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        // A null activity or empty permission name gives false without calling the platform.
        return activity != null && !TextUtils.isEmpty(permission) &&
                ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity,
                                                               List<String> permissions) {
        // A null or empty list gives false.
        if (activity == null || permissions == null || permissions.size() == 0) {
            return false;
        }
        boolean shouldShow = false;
        for (String permission : permissions) {
            boolean b = shouldShowRequestPermissionRationale(activity, permission);
            shouldShow = shouldShow || b;
            // Stops at the first permission that would show a rationale; for example, [A, B] with
            // only B true returns true after the second check.
            if (shouldShow) {
                break;
            }
        }
        return shouldShow;
    }

    /**
     * Being static and synchronized, calls are serialized on the class. The set drops duplicates
     * and is empty, never null, when the lookup fails or the manifest requests nothing.
     */
    public static synchronized Set<String> getManifestPermissions(Context context) {
        Set<String> result = new HashSet<>(1);
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo != null && packageInfo.requestedPermissions != null) {
            Collections.addAll(result, packageInfo.requestedPermissions);
        }
        return result;
    }
}
