/*
 * Static helpers that ask GoogleApiAvailability, against the application context, whether Google
 * Play services can be used. isPlayServicesAvailable only checks. checkPlayServices also records
 * the client version in clientVersion and shows a resolution dialog when it can. showErrorDialog
 * only shows the dialog. Every method catches any Throwable and logs it, and the boolean checks
 * then return false.
 */
package com.ixriza.sdk.user.google;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IxriZaCore;

class GooglePlayServicesHelper {

    /**
     * Passed to getErrorDialog, so the dialog's result reaches the activity's onActivityResult
     * with this request code.
     */
    static final int ERROR_DIALOG_REQUEST_CODE = 10000;

    /**
     * Stays -1 until checkPlayServices runs; the handler proxy in UserGoogleModuleService puts it
     * into its error reports.
     */
    static int clientVersion = -1;

    static boolean isPlayServicesAvailable() {
        boolean resultFlag = false;
        try {
            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            int result = api.isGooglePlayServicesAvailable(IxriZaCore.getApplicationContext());
            if (result == ConnectionResult.SUCCESS) {
                resultFlag = true;
            }
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
        return resultFlag;
    }

    static boolean checkPlayServices(Activity activity) {
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(IxriZaCore.getApplicationContext());
            clientVersion = googleApiAvailability.getClientVersion(IxriZaCore.getApplicationContext());
            if (resultCode != ConnectionResult.SUCCESS) {
                // The dialog appears only for user-resolvable codes and a non-null activity; false
                // is returned either way and the version is logged.
                if (googleApiAvailability.isUserResolvableError(resultCode) && activity != null) {
                    googleApiAvailability.getErrorDialog(activity, resultCode, ERROR_DIALOG_REQUEST_CODE).show();
                }
                IxriZaLogger.logError(new Throwable("google service unavailable, version:" + clientVersion));
                return false;
            }
            return true;
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
        return false;
    }

    static void showErrorDialog(Activity activity) {
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(IxriZaCore.getApplicationContext());
            if (resultCode != ConnectionResult.SUCCESS) {
                // Unlike checkPlayServices, this neither records the client version nor logs an
                // unavailable result.
                if (googleApiAvailability.isUserResolvableError(resultCode)) {
                    googleApiAvailability.getErrorDialog(activity, resultCode, ERROR_DIALOG_REQUEST_CODE).show();
                }
            }
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

}
