package com.ixriza.sdk.push.base;

import android.content.Context;

import com.ixriza.sdk.service.provider.PushProviderService;

/**
 * Exposes the current token to other modules; it is empty when no provider is registered.
 */
public class PushProviderServiceImpl implements PushProviderService {
    @Override
    public void init(Context context) {

    }

    @Override
    public String getPushToken() {
        return PushManager.getInstance().getToken();
    }
}
