package com.ixriza.sdk.user.huawei;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.user.base.UserApiActionCallback;

/**
 * Stand-in for the SDK's HuaWei account module (its glue to HMS Account Kit sign-in), which is not
 * in this code base and whose sign-in service is not served. It holds the members HuaWeiBridge
 * calls; every sign-in reports "not available" through the callback's failure path.
 */
public class HuaWeiManager {

    private static final HuaWeiManager INSTANCE = new HuaWeiManager();

    public static HuaWeiManager getInstance() {
        return INSTANCE;
    }

    public void loginWithHuaWei(Activity activity, UserApiActionCallback callback) {
        notAvailable("login", callback);
    }

    public void bindWithHuaWei(Activity activity, boolean forceBindToThisUserAccount, UserApiActionCallback callback) {
        notAvailable("bind", callback);
    }

    public void registerWithHuaWei(Activity activity, UserApiActionCallback callback) {
        notAvailable("register", callback);
    }

    /**
     * No HuaWei sign-in activity is ever started, so there is no result to take.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void notAvailable(String action, UserApiActionCallback callback) {
        LogUtil.w("HuaWei sign-in is not available: " + action);
        if (callback != null) {
            // Failure comes at once, before the call returns, and the activity goes unused,
            // whereas HMS Account Kit sign-in reports only after its own screens close.
            callback.onFailed();
        }
    }
}
