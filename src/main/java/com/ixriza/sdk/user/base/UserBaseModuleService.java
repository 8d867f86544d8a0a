package com.ixriza.sdk.user.base;

import android.app.Activity;
import android.content.Context;

import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.user.base.util.Version2SdkUserSpUpdateHelper;

public class UserBaseModuleService implements IModuleService {

    @Override
    public void initModule(Activity initActivity, SDKConfig sdkConfig) {
        // Runs once at module init; uses the application context so the helper does not retain the
        // activity.
        Version2SdkUserSpUpdateHelper.check(initActivity.getApplicationContext());
    }

    @Override
    public void init(Context appContext) {

    }
}
