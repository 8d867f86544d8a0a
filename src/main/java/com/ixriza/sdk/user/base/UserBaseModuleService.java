/*
 * Module entry point registered under an ARouter path. When the SDK initializes modules,
 * initModule runs Version2SdkUserSpUpdateHelper.check with the application context taken from the
 * launching activity.
 */
package com.ixriza.sdk.user.base;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Context;

import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.user.base.util.Version2SdkUserSpUpdateHelper;

@Route(path = "/omt_sdk_account_base/init")
public class UserBaseModuleService implements IModuleService {

    @Override
    public void initModule(Activity initActivity, SDKConfig sdkConfig) {
        Version2SdkUserSpUpdateHelper.check(initActivity.getApplicationContext());
    }

    /**
     * Does nothing at application start; this module's only setup happens in initModule.
     */
    @Override
    public void init(Context appContext) {

    }
}
