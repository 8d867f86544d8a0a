/*
 * Static entry points for sharing: the caller picks a platform by integer constant, and each share
 * method checks its input and maps the constant to the platform name ShareManager expects. It then
 * packs the content into a ShareInfo, hands it to the ShareManager singleton and reports the
 * share. Results that come back through the host Activity reach the same singleton via
 * onShareResult. Throwables from the manager are caught here, so the methods in this class do not
 * throw to the caller.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.provider.ReportProvider;
import com.ixriza.sdk.share.base.ShareManager;

public class IxriZaShare {

    /**
     * Values a caller passes as platform; only those with a case in getPlatformName can be shared,
     * and any other value is refused with failure code 5.
     */
    public static final int FACEBOOK = 1;
    public static final int TWITTER = 2;
    public static final int WHATSAPP = 3;
    public static final int COPYLINK = 4;
    public static final int WECHATFRIENDS = 5;
    public static final int WECHATCIRCLES = 6;
    public static final int INSTAGRAM = 7;
    public static final int MORE = 8;

    /**
     * 对于分享模块，它的响应结果需要通过这个 API 回调
     *
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 返回数据
     */
    public static void onShareResult(int requestCode, int resultCode, Intent data) {
        try {
            // Every result is forwarded without filtering. A NoClassDefFoundError, raised when a
            // class cannot be loaded at run time, is only printed, while any other throwable goes
            // to IxriZaLogger.
            ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 调用链接分享
     **/
    public static void share(int platform, Activity activity, String url, String title, String
            desc, String imageUrl, String shareBusinessName, ShareCallback callBack) {
        // A null activity returns without calling the callback, unlike sharePhoto, which reports
        // failure code 1.
        if (activity == null) return;
        String platformName = getPlatformName(platform);
        if (TextUtils.isEmpty(platformName)) {
            if (callBack != null) {
                callBack.onShareFailed(5, "not platform");
            }
            return;
        }
        ShareInfo shareInfo = new ShareInfo();
        // Type 1 marks a link share; sharePhoto uses 2 and fills the image fields instead of url
        // and title.
        shareInfo.setShareType(1);
        shareInfo.setImageUrl(imageUrl);
        shareInfo.setTitle(title);
        shareInfo.setContent(desc);
        shareInfo.setUrl(url);
        shareInfo.setShareBusinessName(shareBusinessName);
        try {
            // The share is reported as soon as ShareManager.share returns, before the callback
            // learns the outcome; if share throws, the report is skipped.
            ShareManager.getInstance().share(activity,platformName,shareInfo,callBack);
            //上报分享
            ReportProvider.reportShare();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    public static void sharePhoto(int platform, Activity activity, String imageAbsolutePath, Bitmap imageBitmap,
                                  String caption,String shareBusinessName, ShareCallback shareCallback) {
        // At least one image source is required: a null or empty path together with a null bitmap
        // fails, while a path alone or a bitmap alone passes.
        if (activity == null || (TextUtils.isEmpty(imageAbsolutePath) && imageBitmap == null)) {
            if (shareCallback != null) {
                shareCallback.onShareFailed(1, "parameter exception");
            }
            return;
        }
        String platformName = getPlatformName(platform);
        if (TextUtils.isEmpty(platformName)) {
            if (shareCallback != null) {
                shareCallback.onShareFailed(5, "not platform");
            }
            return;
        }
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShareType(2);
        shareInfo.setImageAbsolutePath(imageAbsolutePath);
        shareInfo.setImageBitmap(imageBitmap);
        shareInfo.setContent(caption);
        shareInfo.setShareBusinessName(shareBusinessName);
        try {
            ShareManager.getInstance().share(activity,platformName,shareInfo,shareCallback);
            //上报分享
            ReportProvider.reportShare();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }


    /**
     * Maps a platform constant to the name ShareManager expects; any value without a case, such as
     * 0 or 9, yields null, which both share methods treat as an unknown platform.
     */
    private static String getPlatformName(int platform) {
        switch (platform) {
            case FACEBOOK:
                return "facebook";
            case INSTAGRAM:
                return "instagram";
            case TWITTER:
                return "twitter";
            case WHATSAPP:
                return "whatsapp";
            case WECHATFRIENDS:
                return "wxsession";
            case WECHATCIRCLES:
                return "wxtimeline";
            case MORE:
                return "more";
            default:
                return null;
        }
    }
}
