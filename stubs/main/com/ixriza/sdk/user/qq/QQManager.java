package com.ixriza.sdk.user.qq;

import android.app.Activity;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.user.base.UserApiActionCallback;

/**
 * Stand-in for the SDK's QQ account module (its glue to Tencent QQ Connect sign-in), which is not in
 * this code base and whose sign-in service is not served. It holds the members QQBridge calls;
 * every sign-in reports "not available" through the callback's failure path.
 */
public class QQManager {

    private static final QQManager INSTANCE = new QQManager();

    public static QQManager getInstance() {
        return INSTANCE;
    }

    public void loginWithQQ(Activity activity, UserApiActionCallback callback) {
        notAvailable("login", callback);
    }

    public void bindWithQQ(Activity activity, String userId, UserApiActionCallback callback) {
        notAvailable("bind", callback);
    }

    public void registerWithQQ(Activity activity, UserApiActionCallback callback) {
        notAvailable("register", callback);
    }

    private void notAvailable(String action, UserApiActionCallback callback) {
        LogUtil.w("QQ sign-in is not available: " + action);
        if (callback != null) {
            // Failure is reported before the call returns; QQ Connect login reports through its
            // listener only after its screen closes.
            callback.onFailed();
        }
    }
}
