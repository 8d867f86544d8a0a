/*
 * Routes WeChat login, bind and register calls for an Activity to the WechatManager singleton, and
 * results come back through the caller's UserApiActionCallback. Any Throwable is caught: it is
 * printed for NoClassDefFoundError and logged through IxriZaLogger otherwise. This bridge does not
 * invoke the callback itself when the call throws.
 */
package com.ixriza.sdk.entry.bridge;

import android.app.Activity;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.wechat.WechatManager;

// Calls into the optional Wechat module; a missing module is tolerated.
public class WechatBridge {
    public static void loginWithWechat2(Activity activity, UserApiActionCallback callback){
        try {
            WechatManager.getInstance().loginWithWechat(activity, callback);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * pin is forwarded as given, in the same shape as FacebookBridge.bindWithFacebook2; no null or
     * format check happens here.
     */
    public static void bindWithWechat2(Activity activity, String pin, UserApiActionCallback callback){
        try {
            WechatManager.getInstance().bindWithWechat(activity, pin, callback);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void registerWithWechat2(Activity activity, UserApiActionCallback callback){
        try {
            WechatManager.getInstance().registerWithWechat(activity, callback);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }
}
