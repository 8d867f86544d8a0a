package com.ixriza.sdk.user.wechat;

import android.app.Activity;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.user.base.UserApiActionCallback;

/**
 * Stand-in for the SDK's WeChat account module (its glue to WeChat OpenSDK sign-in), which is not in
 * this code base and whose sign-in service is not served. It holds the members WechatBridge calls;
 * every sign-in reports "not available" through the callback's failure path.
 */
public class WechatManager {

    private static final WechatManager INSTANCE = new WechatManager();

    public static WechatManager getInstance() {
        return INSTANCE;
    }

    public void loginWithWechat(Activity activity, UserApiActionCallback callback) {
        notAvailable("login", callback);
    }

    public void bindWithWechat(Activity activity, String userId, UserApiActionCallback callback) {
        notAvailable("bind", callback);
    }

    public void registerWithWechat(Activity activity, UserApiActionCallback callback) {
        notAvailable("register", callback);
    }

    private void notAvailable(String action, UserApiActionCallback callback) {
        LogUtil.w("WeChat sign-in is not available: " + action);
        if (callback != null) {
            // Failure is reported before the call returns; WeChat OpenSDK sign-in answers only
            // later, after the WeChat app hands control back.
            callback.onFailed();
        }
    }
}
