/*
 * Exposes the session id and user id to other modules through an ARouter route at the given path,
 * forwarding both to the AccountManager singleton; init does nothing.
 */
package com.ixriza.sdk.user.base;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;

import com.ixriza.sdk.service.provider.AccountProviderService;

@Route(path = "/omt_sdk_account_base/action")
public class AccountProviderServiceImpl implements AccountProviderService {
    @Override
    public void init(Context context) {

    }

    @Override
    public String getSessionId() {
        return AccountManager.getInstance().getSessionId();
    }

    @Override
    public String getUserId() {
        return AccountManager.getInstance().getUserId();
    }
}
