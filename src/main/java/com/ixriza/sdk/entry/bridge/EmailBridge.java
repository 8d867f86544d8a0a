/*
 * Forwards each email-account dialog request for an Activity to the EmailManager singleton, with
 * one static method per dialog. Every call is wrapped so that no error escapes to the caller: a
 * NoClassDefFoundError is printed as a stack trace, and any other Throwable is logged through
 * IxriZaLogger. None of the methods return a result, so callers get no signal that a dialog failed
 * to open.
 */
package com.ixriza.sdk.entry.bridge;

import android.app.Activity;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.user.email.EmailManager;

// Calls into the optional email module; a missing module is tolerated.
public class EmailBridge {
    /**
     * autoDirectToLogin is passed unchanged to EmailManager.showLoginEmailDialog; this bridge
     * gives it no meaning of its own.
     */
    public static void showLoginEmailDialog2(Activity activity, boolean autoDirectToLogin) {
        try {
            EmailManager.getInstance().showLoginEmailDialog(activity, autoDirectToLogin);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void showSwitchEmailDialog2(Activity activity) {
        try {
            EmailManager.getInstance().showSwitchEmailDialog(activity);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void showBindEmailDialog2(Activity activity) {
        try {
            EmailManager.getInstance().showBindEmailDialog(activity);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void showStartNewGameDialog2(Activity activity) {
        try {
            EmailManager.getInstance().showStartNewGameDialog(activity);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void showModifyEmailPwdDialog2(Activity activity) {
        try {
            EmailManager.getInstance().showModifyEmailPwdDialog(activity);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * Errors raised inside the email module are logged through IxriZaLogger rather than printed.
     */
    public static void showVerifyEmailDialog2(Activity activity) {
        try {
            EmailManager.getInstance().showVerifyEmailDialog(activity);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }
}
