/*
 * Passes share requests and Activity results on to a ShareProviderService found through
 * ARouterUtil, and does nothing when none is registered. Each method looks the service up
 * separately, so each call reaches whichever instance ARouterUtil returns at that time.
 */
package com.ixriza.sdk.core.provider;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;
import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.ShareProviderService;

public class ShareProvider {

    public static void share(Activity activity, String type, ShareInfo shareInfo, ShareCallback callback) {
        ShareProviderService shareProviderService = ARouterUtil.navigation(ShareProviderService.class);
        // With no service, the share never starts and callback is never invoked, so callers should
        // not wait on it.
        if (shareProviderService != null) {
            shareProviderService.share(activity, type, shareInfo, callback);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareProviderService shareProviderService = ARouterUtil.navigation(ShareProviderService.class);
        if (shareProviderService != null) {
            shareProviderService.onActivityResult(requestCode, resultCode, data);
        }
    }
}
