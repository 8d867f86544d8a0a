package com.ixriza.sdk.share.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;
import com.ixriza.sdk.service.provider.ShareProviderService;

/**
 * The share service that ShareProvider finds by its interface: forwards to ShareManager.
 */
@Route(path = "/omt_sdk_share_base/action")
public class ShareProviderServiceImpl implements ShareProviderService {

    @Override
    public void share(Activity activity, String type, ShareInfo shareInfo, ShareCallback callback) {
        ShareManager.getInstance().share(activity, type, shareInfo, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void init(Context context) {
    }
}
