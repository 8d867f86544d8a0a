/*
 * Routes Google sign-in, binding, registration, achievements, the video overlay and listener setup
 * to the GoogleManager singleton, and also forwards activity results. Each call is wrapped in the
 * same two catches: NoClassDefFoundError is printed, other Throwables are logged, and nothing
 * thrown by the Google module reaches the caller. Login, bind and register return nothing, so
 * their outcome reaches the caller only through the UserApiActionCallback passed in. This bridge
 * does not invoke that callback itself when the call throws.
 */
package com.ixriza.sdk.entry.bridge;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.google.GoogleManager;
import com.ixriza.sdk.user.google.OnGoogleBindListener;
import com.ixriza.sdk.user.google.OnGoogleLoginListener;

// Calls into the optional Google module; a missing module is tolerated.
public class GoogleBridge {
    /**
     * The listener is handed to the manager as it is. If the call fails, the listener is not
     * registered and the caller is not told.
     */
    public static void setOnGoogleBindListener2(OnGoogleBindListener listener){
        try {
            GoogleManager.getInstance().setOnGoogleBindListener(listener);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void setOnGoogleLoginListener2(OnGoogleLoginListener listener){
        try {
            GoogleManager.getInstance().setOnGoogleLoginListener(listener);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * Called from a hosting activity's onActivityResult. Every request code is forwarded, which
     * leaves GoogleManager to pick out its own.
     */
    public static void forwardActivityResult(int requestCode,int resultCode,Intent data){
        try {
            GoogleManager.getInstance().onActivityResult(requestCode, resultCode, data);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void unlockAchievement2(String achievementId) {
        try {
            GoogleManager.getInstance().unlockAchievement(achievementId);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * numSteps is passed unchanged with no range check here, so zero or negative values reach
     * GoogleManager as given.
     */
    public static void incrementAchievement2(String achievementId, int numSteps) {
        try {
            GoogleManager.getInstance().incrementAchievement(achievementId, numSteps);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * false comes back both when GoogleManager reports false and when the call throws, including
     * when the module classes are absent.
     */
    public static boolean isLoginByGoogle2() {
        try {
            return GoogleManager.getInstance().isLoginByGoogle();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
        return false;
    }

    public static void displayAchievement2() {
        try {
            GoogleManager.getInstance().displayAchievement();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void showVideoOverlay2() {
        try {
            GoogleManager.getInstance().showVideoOverlay();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void loginWithGoogleGames2(Activity activity, UserApiActionCallback callback) {
        try {
            GoogleManager.getInstance().loginWithGoogleGames(activity, callback);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * release3 forwards to GoogleManager.release; a failure is swallowed in the same way as the
     * other calls.
     */
    public static void release3() {
        try {
            GoogleManager.getInstance().release();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * isLogin is passed unchanged to bindWithGoogleGames. The outcome reaches the caller only
     * through callback, and not from this bridge if the call throws.
     */
    public static void bindWithGoogleGames2(Activity activity,boolean isLogin,UserApiActionCallback callback){
        try {
            GoogleManager.getInstance().bindWithGoogleGames(activity, isLogin, callback);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void registerWithGoogleGames2(Activity activity,UserApiActionCallback callback){
        try {
            GoogleManager.getInstance().registerWithGoogleGames(activity, callback);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }
}
