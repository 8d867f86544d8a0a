package com.ixriza.sdk.user.email;

import android.app.Activity;
import android.content.Context;

import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.user.base.UserInstanceManager;

/**
 * Module entry point: registers the email user instance so it hears of rejected sessions.
 */
public class UserEmailModuleService implements IModuleService {
    @Override
    public void initModule(Activity activity, SDKConfig config) {
        UserInstanceManager.getInstance().registerUserInstance(EmailManager.getInstance());
    }

    @Override
    public void init(Context context) {

    }
}
