/*
 * Exposes static entry points for checking and requesting Android runtime permissions by handing
 * the work to the permission component. Check methods pass one fixed permission string to
 * PermissionUtil.isPermissionGranted. Request methods get PermissionManager.getInstance(context)
 * and give it either a raw permission array or a PermissionRequestOptions. Those options carry a
 * reason text, a denied message and four button labels, all read from the SDK's string resources
 * through the given Context. Request results reach the caller only through the
 * OnPermissionResultListener, since every request method returns void. The class keeps no state of
 * its own, so its methods can be called in any order.
 */
package com.ixriza.sdk.core;

import android.content.Context;
import android.os.Build;

import com.ixriza.sdk.component.permission.OnPermissionResultListener;
import com.ixriza.sdk.component.permission.PermissionManager;
import com.ixriza.sdk.component.permission.PermissionRequestOptions;
import com.ixriza.sdk.component.permission.PermissionUtil;

/**
 * Holds only static methods and no fields. The preset request methods differ only in which
 * permissions they ask for, which tooltips they show and whether the denied prompt is dismissed
 * with the close or the cancel label.
 */
public class IxriZaPermission {

    /**
     * Returns the PermissionUtil result for READ_PHONE_STATE, the same permission that
     * requestBasePermission asks for.
     */
    public static boolean isReadPhoneStatePermissionGranted(Context context) {
        return PermissionUtil.isPermissionGranted(context, "android.permission.READ_PHONE_STATE");
    }

    public static boolean isRecordAudioPermissionGranted(Context context) {
        return PermissionUtil.isPermissionGranted(context, "android.permission.RECORD_AUDIO");
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE, which is the permission every SD card request method in this
     * class asks for.
     */
    public static boolean isSdCardPermissionGranted(Context context) {
        return PermissionUtil.isPermissionGranted(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static boolean isCameraPermissionGranted(Context context) {
        return PermissionUtil.isPermissionGranted(context, "android.permission.CAMERA");
    }

    /**
     * Passes the permission array straight to the manager with no PermissionRequestOptions, so
     * this class supplies no reason text, denied message or button labels for the request.
     */
    public static void requestPermission(Context context, String[] permissions, OnPermissionResultListener listener) {
        PermissionManager.getInstance(context).request(permissions, listener);
    }

    /**
     * Builds options from the caller's reason and denied texts plus fixed labels: cancel to close
     * the denied prompt, go-to-settings, OK for the reason prompt and retrigger to retry.
     * Permissions come last as varargs, so requestPermission(ctx, reason, denied, l, CAMERA,
     * RECORD_AUDIO) sends both, and listing none passes an empty array on.
     */
    public static void requestPermission(Context context, String requestReason, String deniedMessage, OnPermissionResultListener listener, String... permissions) {
        PermissionManager.getInstance(context).request(new PermissionRequestOptions.Builder()
                .setPermissions(permissions)
                .setRequestReason(requestReason)
                .setDeniedMessage(deniedMessage)
                .setDeniedCloseBtn(context.getString(R.string.sdk_cancel_button))
                .setDeniedSettingBtn(context.getString(R.string.sdk_go_to_setting_permission_button))
                .setRequestReasonBtn(context.getString(R.string.sdk_ok_button))
                .setDeniedRetryBtn(context.getString(R.string.sdk_permission_retrigger_button))
                .build(), listener);
    }

    /**
     * Requests READ_PHONE_STATE with the base-permission tooltips. Unlike the camera and audio
     * presets, it labels the denied prompt's dismiss button with the close string rather than the
     * cancel string.
     */
    public static void requestBasePermission(Context context, OnPermissionResultListener listener) {
        PermissionManager.getInstance(context).request(new PermissionRequestOptions.Builder()
                .setPermissions("android.permission.READ_PHONE_STATE")
                .setDeniedMessage(context.getString(R.string.sdk_denied_base_permission_tooltip))
                .setDeniedCloseBtn(context.getString(R.string.sdk_close_button))
                .setDeniedSettingBtn(context.getString(R.string.sdk_go_to_setting_permission_button))
                .setRequestReason(context.getString(R.string.sdk_need_base_permission_tooltip))
                .setDeniedRetryBtn(context.getString(R.string.sdk_permission_retrigger_button))
                .setRequestReasonBtn(context.getString(R.string.sdk_ok_button)).build(), listener);
    }

    /**
     * Chooses by API level. On SDK 28 and above, requestBasePermission runs and the manager
     * reports the result; below 28, nothing is requested.
     */
    public static void requestBasePermissionsWithLtIdVersion2Compatible(Context context, OnPermissionResultListener listener) {
        if (Build.VERSION.SDK_INT >= 28) {
            requestBasePermission(context, listener);
        } else {
            // On SDK 27 or lower, the listener is told the permission is granted at once and
            // synchronously, without checking or requesting READ_PHONE_STATE, so onGranted fires
            // before this method returns.
            listener.onGranted();
        }
    }


    /**
     * Matches requestBasePermission, including the close label, apart from the permission and the
     * SD card tooltips.
     */
    public static void requestSDCardPermission(Context context, OnPermissionResultListener listener) {
        PermissionManager.getInstance(context).request(new PermissionRequestOptions.Builder()
                .setPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
                .setDeniedMessage(context.getString(R.string.sdk_denied_sdcard_permission_tooltip))
                .setDeniedCloseBtn(context.getString(R.string.sdk_close_button))
                .setDeniedSettingBtn(context.getString(R.string.sdk_go_to_setting_permission_button))
                .setRequestReason(context.getString(R.string.sdk_need_sdcard_permission_tooltip))
                .setDeniedRetryBtn(context.getString(R.string.sdk_permission_retrigger_button))
                .setRequestReasonBtn(context.getString(R.string.sdk_ok_button))
                .build(), listener);
    }

    /**
     * Asks for READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE in one request call, with a single
     * reason text and denied message covering both.
     */
    public static void requestBaseAndSDCardPermission(Context context, OnPermissionResultListener listener) {
        PermissionManager.getInstance(context).request(new PermissionRequestOptions.Builder()
                .setPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .setDeniedMessage(context.getString(R.string.sdk_denied_base_and_sdcard_permission_tooltip))
                .setDeniedCloseBtn(context.getString(R.string.sdk_close_button))
                .setDeniedSettingBtn(context.getString(R.string.sdk_go_to_setting_permission_button))
                .setRequestReason(context.getString(R.string.sdk_need_base_and_sdcard_permission_tooltip))
                .setDeniedRetryBtn(context.getString(R.string.sdk_permission_retrigger_button))
                .setRequestReasonBtn(context.getString(R.string.sdk_ok_button))
                .build(), listener);
    }

    /**
     * Camera preset. Its denied prompt uses the cancel label, like the caller-text overload of
     * requestPermission.
     */
    public static void requestCameraPermission(Context context, OnPermissionResultListener listener) {
        PermissionManager.getInstance(context).request(new PermissionRequestOptions.Builder()
                .setPermissions("android.permission.CAMERA")
                .setRequestReason(context.getString(R.string.sdk_permission_camera_tooltip))
                .setDeniedMessage(context.getString(R.string.sdk_permission_camera_denied_tooltip))
                .setDeniedCloseBtn(context.getString(R.string.sdk_cancel_button))
                .setDeniedSettingBtn(context.getString(R.string.sdk_go_to_setting_permission_button))
                .setRequestReasonBtn(context.getString(R.string.sdk_ok_button))
                .setDeniedRetryBtn(context.getString(R.string.sdk_permission_retrigger_button))
                .build(), listener);
    }

    /**
     * Adds WRITE_EXTERNAL_STORAGE to the camera request but reuses the camera-only tooltip
     * resources for both texts.
     */
    public static void requestCameraAndSDCardPermission(Context context, OnPermissionResultListener listener) {
        PermissionManager.getInstance(context).request(new PermissionRequestOptions.Builder()
                .setPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
                .setRequestReason(context.getString(R.string.sdk_permission_camera_tooltip))
                .setDeniedMessage(context.getString(R.string.sdk_permission_camera_denied_tooltip))
                .setDeniedCloseBtn(context.getString(R.string.sdk_cancel_button))
                .setDeniedSettingBtn(context.getString(R.string.sdk_go_to_setting_permission_button))
                .setRequestReasonBtn(context.getString(R.string.sdk_ok_button))
                .setDeniedRetryBtn(context.getString(R.string.sdk_permission_retrigger_button))
                .build(), listener);
    }

    /**
     * Uses the same button labels as the camera preset, with audio-recording tooltips.
     */
    public static void requestRecordAudioPermission(Context context, OnPermissionResultListener listener) {
        PermissionManager.getInstance(context).request(new PermissionRequestOptions.Builder()
                .setPermissions("android.permission.RECORD_AUDIO")
                .setRequestReason(context.getString(R.string.sdk_permission_audio_record_tooltip))
                .setDeniedMessage(context.getString(R.string.sdk_permission_audio_denied_record_tooltip))
                .setRequestReasonBtn(context.getString(R.string.sdk_ok_button))
                .setDeniedCloseBtn(context.getString(R.string.sdk_cancel_button))
                .setDeniedRetryBtn(context.getString(R.string.sdk_permission_retrigger_button))
                .setDeniedSettingBtn(context.getString(R.string.sdk_go_to_setting_permission_button))
                .build(), listener);
    }

    /**
     * Combines RECORD_AUDIO with WRITE_EXTERNAL_STORAGE while keeping the audio-only tooltip
     * resources.
     */
    public static void requestRecordAudioAndSDCardPermission(Context context, OnPermissionResultListener listener) {
        PermissionManager.getInstance(context).request(new PermissionRequestOptions.Builder()
                .setPermissions("android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE")
                .setRequestReason(context.getString(R.string.sdk_permission_audio_record_tooltip))
                .setDeniedMessage(context.getString(R.string.sdk_permission_audio_denied_record_tooltip))
                .setRequestReasonBtn(context.getString(R.string.sdk_ok_button))
                .setDeniedCloseBtn(context.getString(R.string.sdk_cancel_button))
                .setDeniedRetryBtn(context.getString(R.string.sdk_permission_retrigger_button))
                .setDeniedSettingBtn(context.getString(R.string.sdk_go_to_setting_permission_button))
                .build(), listener);
    }

    /**
     * Goes through the varargs requestPermission with WRITE_EXTERNAL_STORAGE as the only
     * permission. Its denied prompt therefore gets the cancel label, whereas the no-text
     * requestSDCardPermission uses close.
     */
    public static void requestSDCardPermission(Context context, String requestReason, String deniedMessage, OnPermissionResultListener listener) {
        IxriZaPermission.requestPermission(context, requestReason, deniedMessage, listener, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Resolves both resource IDs with context.getString before delegating. An ID with no matching
     * resource makes getString throw Resources.NotFoundException before any request is made.
     */
    public static void requestSDCardPermission(Context context, int requestReasonResId, int deniedMessageResId, OnPermissionResultListener listener) {
        requestSDCardPermission(context, context.getString(requestReasonResId), context.getString(deniedMessageResId), listener);
    }

    /**
     * This save preset and the share, photo and account-list presets below all take the int-ID
     * path. Each differs only in its pair of tooltip resources and ends as a
     * WRITE_EXTERNAL_STORAGE request with the cancel label.
     */
    public static void requestSavePhotoPermission(Context context, OnPermissionResultListener listener) {
        IxriZaPermission.requestSDCardPermission(context,
                R.string.sdk_permission_sdcard_save_photo_tooltip,
                R.string.sdk_permission_sdcard_denied_save_photo_tooltip,
                listener);
    }

    public static void requestSharePhotoPermission(Context context, OnPermissionResultListener listener) {
        IxriZaPermission.requestSDCardPermission(context,
                R.string.sdk_permission_sdcard_share_photo_tooltip,
                R.string.sdk_permission_sdcard_denied_share_photo_tooltip,
                listener);
    }

    public static void requestPhotoPermission(Context context, OnPermissionResultListener listener) {
        IxriZaPermission.requestSDCardPermission(context,
                R.string.sdk_permission_sdcard_photo_tooltip,
                R.string.sdk_permission_sdcard_denied_photo_tooltip,
                listener);
    }

    /**
     * The permission requested for the account-list case is WRITE_EXTERNAL_STORAGE, fixed by
     * requestSDCardPermission; only the tooltips are specific to it.
     */
    public static void requestAccountListPermission(Context context, OnPermissionResultListener listener) {
        IxriZaPermission.requestSDCardPermission(context,
                R.string.sdk_permission_sdcard_account_list_tooltip,
                R.string.sdk_permission_sdcard_denied_account_list_tooltip,
                listener);
    }

}
