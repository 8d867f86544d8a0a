/*
 * An ARouter provider contract for sharing. The host must forward its activity results through
 * onActivityResult so that a share gets its answer.
 */
package com.ixriza.sdk.service.provider;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;

public interface ShareProviderService extends IProvider {

    void share(Activity activity, String type, ShareInfo shareInfo, ShareCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
