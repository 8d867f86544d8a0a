/*
 * Module entry reached through its ARouter route path. initModule sets up the Facebook callback
 * manager and registers FacebookManager with UserInstanceManager. The context-only init does
 * nothing.
 */
package com.ixriza.sdk.user.facebook;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Context;

import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.user.base.UserInstanceManager;

@Route(path = "/omt_sdk_account_facebook/init")
public class UserFacebookModuleService implements IModuleService {
    @Override
    public void initModule(Activity activity, SDKConfig config) {
        // Creating the callback manager here lets an early onActivityResult find it.
        FacebookApi.getInstance().initFacebookApi();
        UserInstanceManager.getInstance().registerUserInstance(FacebookManager.getInstance());
    }

    @Override
    public void init(Context context) {

    }
}
