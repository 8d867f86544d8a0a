/*
 * Runs one runtime-permission request at a time as a process-wide singleton. request stores the
 * listener and options, and checkPermissions gathers the still-denied permissions into
 * pendingPermissions. If none are pending it reports granted at once; otherwise it launches
 * PermissionActivity, which calls tryRequestPermission to show an optional reason dialog and then
 * the system prompt. The result comes back through handleRequestPermissionsResult, which reports
 * the outcome or, with rationale enabled, offers a retry or the app settings screen, whose return
 * runs checkPermissions again. listener, options, activity and pendingPermissions are shared
 * across these calls, so a new request replaces any one in progress.
 */
package com.ixriza.sdk.component.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;

public class PermissionManager {

    private static final String TAG = PermissionManager.class.getName();

    /**
     * Matched in handleRequestPermissionsResult to tell this manager's system prompt apart from
     * other requests.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 56;
    /**
     * Used when opening the settings screen and matched in handleActivityResult to re-check
     * permissions on return.
     */
    private static final int REQUEST_CODE_SETTINGS = 57;

    /**
     * Holds only the application context, so the singleton keeps no activity of the caller alive
     * through it.
     */
    private Context appContext;
    /**
     * The PermissionActivity currently hosting the flow, or null when none is open.
     */
    private Activity activity;
    private OnPermissionResultListener listener;

    private PermissionRequestOptions options;
    /**
     * The permissions found denied by the last checkPermissions; it is cleared and rebuilt on each
     * check.
     */
    private List<String> pendingPermissions = new LinkedList<>();

    private volatile static PermissionManager instance;

    private PermissionManager(@NonNull Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking on the volatile field creates one instance; only the first caller's
     * context is used, reduced to its application context.
     */
    public static PermissionManager getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager(context);
                }
            }
        }
        return instance;
    }

    private void finishActivity() {
        if (activity != null) {
            activity.finish();
            // Clearing the reference makes later terminal paths skip the finish rather than finish
            // the same activity twice.
            activity = null;
        }
    }


    public void request(@NonNull String[] permissions, @NonNull OnPermissionResultListener listener) {
        this.listener = listener;
        // With rationale disabled the builder needs no dialog texts, but build still throws
        // IllegalArgumentException for an empty permissions array.
        options = new PermissionRequestOptions.Builder()
                .setEnableShowRequestPermissionRationale(false)
                .setPermissions(permissions)
                .build();
        checkPermissions();
    }

    public void request(@NonNull PermissionRequestOptions options,
                        @NonNull OnPermissionResultListener listener) {
        this.listener = listener;
        this.options = options;
        checkPermissions();
    }

    private void checkPermissions() {
        // Clearing first lets a re-check after the settings screen count permissions granted
        // there.
        pendingPermissions.clear();
        if (options == null) {
            finishActivity();
            listener = null;
            return;
        }
        // Below API 23 permissions are granted at install time, so the request succeeds without
        // any prompt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finishActivity();
            if (listener != null) {
                listener.onGranted();
            }
            listener = null;
            return;
        }
        // For example, options [CAMERA, RECORD_AUDIO] with CAMERA already granted leaves
        // pendingPermissions as [RECORD_AUDIO].
        for (String permission : options.getPermissions()) {
            if (PermissionUtil.checkPermission(appContext, permission)
                    == PackageManager.PERMISSION_DENIED) {
                pendingPermissions.add(permission);
            }
        }
        if (pendingPermissions.isEmpty()) {
            finishActivity();
            if (listener != null) {
                listener.onGranted();
            }
            listener = null;
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK below is required because the activity is started from the
        // application context rather than from an activity.
        startPermissionActivity();
    }

    private void startPermissionActivity() {
        Intent intent = new Intent(appContext, PermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored, since permissions may have changed on the settings screen
        // either way; re-checking either reports granted or launches the prompt activity again.
        if (listener != null && options != null && requestCode == REQUEST_CODE_SETTINGS) {
            checkPermissions();
        } else {
            finishActivity();
            listener = null;
        }
    }

    public void tryRequestPermission(@Nullable Activity activity) {
        // The activity is stored before the checks so the early-return path can still finish it.
        this.activity = activity;
        if (activity == null || options == null) {
            finishActivity();
            listener = null;
            return;
        }
        if (options.isEnableShowRequestPermissionRationale()) {
            showRequestReasonDialog(pendingPermissions);
        } else {
            requestPendingPermissions(pendingPermissions);
        }
    }

    private void requestPendingPermissions(List<String> permissions) {
        // The resulting system prompt reports back through
        // PermissionActivity.onRequestPermissionsResult with REQUEST_CODE_PERMISSIONS.
        String[] permissionArray =
                permissions.toArray(new String[permissions.size()]);
        PermissionUtil.requestPermissions(activity, permissionArray, REQUEST_CODE_PERMISSIONS);
    }

    void handleRequestPermissionsResult(int requestCode,
                                        @NonNull String[] permissions,
                                        @NonNull int[] grantResults) {

        if (requestCode != REQUEST_CODE_PERMISSIONS) {
            return;
        }

        List<String> granted = new LinkedList<>();
        List<String> denied = new LinkedList<>();
        // Grant results pair with permissions by index; for example [CAMERA, RECORD_AUDIO] with
        // [GRANTED, DENIED] gives granted [CAMERA] and denied [RECORD_AUDIO].
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        // An empty result, as when the system cancels the prompt, reports the pending permissions
        // as denied.
        if (granted.isEmpty() && denied.isEmpty()) {
            finishActivity();
            if (listener != null) {
                // A copy is passed so the listener's list does not change when pendingPermissions
                // is cleared by a later check.
                listener.onDenied(new LinkedList<>(pendingPermissions));
            }
            listener = null;
            return;
        }
        if (!granted.isEmpty() && denied.isEmpty()) {
            finishActivity();
            if (listener != null) {
                listener.onGranted();
            }
            listener = null;
            return;
        }
        // A partial grant counts as a denial, and only the denied permissions are reported or
        // offered again.
        if (!denied.isEmpty()) {
            if (options.isEnableShowRequestPermissionRationale()) {
                // If the system would still show a rationale for at least one denied permission, a
                // retry is offered; otherwise the user is sent to the settings screen.
                if (PermissionUtil.shouldShowRequestPermissionRationale(activity, denied)) {
                    showDeniedRetryDialog(denied);
                } else {
                    showDeniedSettingsDialog(denied);
                }
            } else {
                finishActivity();
                if (listener != null) {
                    listener.onDenied(denied);
                }
                listener = null;
            }
        }
    }

    private void showRequestReasonDialog(final List<String> permissions) {
        if (permissions == null || options == null) {
            finishActivity();
            listener = null;
            return;
        }
        // The dialog cannot be cancelled, so its single button is the only way forward, and that
        // button leads to the system prompt.
        new AlertDialog.Builder(activity)
                .setPositiveButton(options.getRequestReasonBtn(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPendingPermissions(permissions);
                    }
                })
                .setMessage(options.getRequestReason())
                .setCancelable(false)
                .show();
    }

    private void showDeniedRetryDialog(final List<String> permissions) {
        if (permissions == null || options == null) {
            finishActivity();
            listener = null;
            return;
        }
        new AlertDialog.Builder(activity)
                .setPositiveButton(options.getDeniedRetryBtn(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The retry asks again only for the denied permissions, not for the whole
                        // pending list.
                        requestPendingPermissions(permissions);
                    }
                }).setNegativeButton(options.getDeniedCloseBtn(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishActivity();
                if (listener != null) {
                    listener.onDenied(permissions);
                }
                listener = null;
            }
        })
                .setMessage(options.getRequestReason())
                .setCancelable(false)
                .show();
    }

    private void showDeniedSettingsDialog(final List<String> permissions) {
        if (permissions == null || options == null) {
            finishActivity();
            listener = null;
            return;
        }
        new AlertDialog.Builder(activity)
                .setPositiveButton(options.getDeniedSettingBtn(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Returning from settings arrives through
                        // PermissionActivity.onActivityResult with REQUEST_CODE_SETTINGS.
                        openAppSettings();
                    }
                }).setNegativeButton(options.getDeniedCloseBtn(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishActivity();
                if (listener != null) {
                    listener.onDenied(permissions);
                }
                listener = null;
            }
        }).setMessage(options.getDeniedMessage())
                .setCancelable(false)
                .show();
    }

    private void openAppSettings() {
        try {
            // The first choice is this package's app details screen; if starting it throws, the
            // general applications settings list is tried, and if that also throws, only the stack
            // traces are printed.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, REQUEST_CODE_SETTINGS);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                activity.startActivityForResult(intent, REQUEST_CODE_SETTINGS);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

}
