/*
 * Routes QQ login, bind and register calls for an Activity to the QQManager singleton, and results
 * are delivered through the caller's UserApiActionCallback. Any Throwable from the QQ module is
 * caught: it is printed for NoClassDefFoundError and logged otherwise. This bridge does not invoke
 * the callback itself when the call throws.
 */
package com.ixriza.sdk.entry.bridge;

import android.app.Activity;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.qq.QQManager;

// Calls into the optional QQ module; a missing module is tolerated.
public class QQBridge {
    public static void loginWithQQ2(Activity activity, UserApiActionCallback callback){
        try {
            QQManager.getInstance().loginWithQQ(activity, callback);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * qqInfo is passed through unchanged; the bridge neither checks it for null nor parses it.
     */
    public static void bindWithQQ2(Activity activity, String qqInfo, UserApiActionCallback callback){
        try {
            QQManager.getInstance().bindWithQQ(activity, qqInfo, callback);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void registerWithQQ2(Activity activity, UserApiActionCallback callback){
        try {
            QQManager.getInstance().registerWithQQ(activity, callback);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }
}
