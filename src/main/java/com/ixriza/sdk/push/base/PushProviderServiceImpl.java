/*
 * Exposes the current push token to other modules through the ARouter route, returning an empty
 * string when no push instance is registered; init does nothing.
 */
package com.ixriza.sdk.push.base;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;

import com.ixriza.sdk.service.provider.PushProviderService;

@Route(path = "/omt_sdk_push_base/action")
public class PushProviderServiceImpl implements PushProviderService {
    @Override
    public void init(Context context) {

    }

    @Override
    public String getPushToken() {
        return PushManager.getInstance().getToken();
    }
}
