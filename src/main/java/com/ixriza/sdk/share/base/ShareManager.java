/*
 * Shares a link as text, or a picture as a stream, through ACTION_SEND, aimed at the platform's
 * app or shown in a chooser for "more". share checks the input, builds the intent, stores the
 * pending callback, platform and info in the singleton and starts the share for a result. The host
 * must forward the result to onActivityResult, which answers once and clears the callback. Only
 * one share waits at a time; a new share replaces the pending state.
 */
package com.ixriza.sdk.share.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.ixriza.sdk.callback.share.InnerShareCallback;
import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;
import com.ixriza.sdk.component.util.FileUtil;
import com.ixriza.sdk.component.util.IOUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shares a link or a picture through the platform's app with the system share intent. Failure
 * codes: 2 failed, 3 app not installed, 4 platform not supported here, 6 incomplete share info.
 */
public class ShareManager {

    /**
     * onActivityResult takes only results carrying this code.
     */
    static final int REQUEST_CODE_SHARE = 0x5A01;

    /**
     * Any share type other than 1 goes down the picture branch.
     */
    private static final int TYPE_LINK = 1;

    private ShareCallback pendingCallback;
    private String pendingPlatform;
    private ShareInfo pendingShareInfo;

    /**
     * The holder class creates the instance on the first getInstance call, through class loading.
     */
    private static final class Singleton {
        private static final ShareManager INSTANCE = new ShareManager();
    }

    public static ShareManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * The app that takes the platform's shares, "" for any app (the chooser), null when the platform
     * needs an SDK that this build has not (WeChat).
     */
    private static String getPlatformPackage(String platform) {
        // A null platform makes the String switch throw NullPointerException.
        switch (platform) {
            case "facebook":
                return "com.facebook.katana";
            case "twitter":
                return "com.twitter.android";
            case "whatsapp":
                return "com.whatsapp";
            case "instagram":
                return "com.instagram.android";
            case "more":
                return "";
            default:
                return null;
        }
    }

    public void share(Activity activity, String platform, ShareInfo shareInfo, ShareCallback callback) {
        String platformPackage = getPlatformPackage(platform);
        // An unknown platform answers code 4 before the share info is checked.
        if (platformPackage == null) {
            fail(callback, 4, "not support " + platform);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (shareInfo.getShareType() == TYPE_LINK) {
            if (TextUtils.isEmpty(shareInfo.getUrl())) {
                fail(callback, 6, "url is empty");
                return;
            }
            // Example: content "Hi" gives "Hi\n" followed by the URL; empty content gives the URL
            // alone.
            String text = TextUtils.isEmpty(shareInfo.getContent())
                    ? shareInfo.getUrl() : shareInfo.getContent() + "\n" + shareInfo.getUrl();
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, text);
        } else {
            // A null URI covers a failed copy, an unwritable file and any exception inside
            // toImageUri.
            Uri image = toImageUri(activity, shareInfo);
            if (image == null) {
                fail(callback, 6, "image is not readable");
                return;
            }
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
            // The grant lets the receiving app open the file provider URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!TextUtils.isEmpty(shareInfo.getContent())) {
                intent.putExtra(Intent.EXTRA_TEXT, shareInfo.getContent());
            }
        }
        // Info problems (code 6) are checked before installation (code 3); the chooser path skips
        // the install check.
        if (platformPackage.isEmpty()) {
            intent = Intent.createChooser(intent, shareInfo.getTitle());
        } else {
            if (!isInstalled(activity, platformPackage)) {
                fail(callback, 3, platform + " is not installed");
                return;
            }
            intent.setPackage(platformPackage);
        }
        // The state is set before launching. If launching throws, the callback is cleared and code
        // 2 is sent; platform and info stay but are not read again.
        pendingCallback = callback;
        pendingPlatform = platform;
        pendingShareInfo = shareInfo;
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_SHARE);
        } catch (Exception e) {
            pendingCallback = null;
            fail(callback, 2, e.getMessage());
        }
    }

    /**
     * The share screen has closed: back means cancelled, anything else shared.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Foreign codes, or nothing pending such as after a failed launch, are ignored.
        if (requestCode != REQUEST_CODE_SHARE || pendingCallback == null) {
            return;
        }
        ShareCallback callback = pendingCallback;
        pendingCallback = null;
        // An InnerShareCallback hears the platform and info before the cancel or success answer.
        if (callback instanceof InnerShareCallback) {
            ((InnerShareCallback) callback).onShareFinish(pendingPlatform, pendingShareInfo);
        }
        // Only RESULT_CANCELED counts as a cancel; RESULT_OK or any other code is reported as
        // success.
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onShareCancel();
        } else {
            callback.onShareSuccess();
        }
    }

    private static boolean isInstalled(Activity activity, String packageName) {
        try {
            // Any installed version counts; only NameNotFoundException means the app is missing.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A copy of the picture in the cache's share dir, handed out through the app's file provider
     * so that the other app may read it.
     */
    private static Uri toImageUri(Activity activity, ShareInfo shareInfo) {
        try {
            // The result of mkdirs is ignored; a missing directory surfaces when the copy is
            // written and ends as null.
            File dir = new File(activity.getCacheDir(), "share");
            dir.mkdirs();
            // The fixed name means each share overwrites the previous copy.
            File copy = new File(dir, "share_image.png");
            // A bitmap takes precedence over the image path.
            if (shareInfo.getImageBitmap() != null) {
                FileOutputStream out = new FileOutputStream(copy);
                try {
                    shareInfo.getImageBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    IOUtil.closeQuietly(out);
                }
            } else if (!FileUtil.copy(new File(shareInfo.getImageAbsolutePath()), copy)) {
                return null;
            }
            // The authority is the package name plus ".ixriza.share". getUriForFile throws when it
            // finds no matching provider, and the catch turns that into null.
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".ixriza.share", copy);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null callback is allowed, and the failure then goes unreported.
     */
    private static void fail(ShareCallback callback, int code, String message) {
        if (callback != null) {
            callback.onShareFailed(code, message);
        }
    }
}
