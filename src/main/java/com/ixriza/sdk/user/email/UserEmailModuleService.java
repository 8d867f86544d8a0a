/*
 * Is looked up by its ARouter path. initModule hands the EmailManager singleton to
 * UserInstanceManager and ignores the activity and config it is given, and init does nothing.
 */
package com.ixriza.sdk.user.email;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Context;

import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.user.base.UserInstanceManager;

/**
 * Module entry point: registers the email user instance so it hears of rejected sessions.
 */
@Route(path = "/omt_sdk_account_email/init")
public class UserEmailModuleService implements IModuleService {
    @Override
    public void initModule(Activity activity, SDKConfig config) {
        UserInstanceManager.getInstance().registerUserInstance(EmailManager.getInstance());
    }

    @Override
    public void init(Context context) {

    }
}
