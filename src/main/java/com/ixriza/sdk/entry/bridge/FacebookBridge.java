/*
 * Routes Facebook login, bind, register, logout, login-state and activity-result calls to the
 * FacebookManager singleton. Each method swallows every Throwable, printing NoClassDefFoundError
 * and logging the rest. A failed call therefore leaves no sign to the caller beyond the console or
 * the log.
 */
package com.ixriza.sdk.entry.bridge;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.facebook.FacebookManager;

// Calls into the optional Facebook module; a missing module is tolerated.
public class FacebookBridge {
    public static void loginWithFacebook2(Activity activity, UserApiActionCallback callback){
        try {
            FacebookManager.getInstance().loginWithFacebook(activity,callback);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * Hosting activities pass their onActivityResult arguments here. No request code is checked in
     * this bridge, so every result is forwarded to FacebookManager.
     */
    public static void forwardActivityResult(int requestCode,int resultCode,Intent data){
        try {
            FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }
    /**
     * Forwards release to FacebookManager; when the module classes are absent, this only prints
     * the stack trace.
     */
    public static void release2(){
        try {
            FacebookManager.getInstance().release();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void bindWithFacebook2(Activity activity, String pin, UserApiActionCallback callback){
        try {
            FacebookManager.getInstance().bindWithFacebook(activity, pin, callback);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void registerWithFacebook2(Activity activity, UserApiActionCallback callback){
        try {
            FacebookManager.getInstance().registerWithFacebook(activity, callback);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void logout2(){
        try {
            FacebookManager.getInstance().logout();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * Returns false both when FacebookManager reports false and when the call throws, so a false
     * result cannot tell those two cases apart.
     */
    public static boolean isLogin2() {
        try {
            return FacebookManager.getInstance().isLogin();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
        return false;
    }
}
