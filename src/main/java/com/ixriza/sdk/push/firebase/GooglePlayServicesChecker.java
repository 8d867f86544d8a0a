/*
 * Wraps Google Play services checks for the Firebase push path. Each method checks availability
 * against the application context and logs any Throwable, such as the Play services classes being
 * absent; in that case availability counts as false. The two Activity methods show the library's
 * error dialog only when the failure is one the user can resolve.
 */
package com.ixriza.sdk.push.firebase;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IxriZaCore;

class GooglePlayServicesChecker {
    /**
     * Request code given to the error dialog; the activity receives the resolution result under
     * this code.
     */
    static final int RESOLUTION_REQUEST_CODE = 10000;

    /**
     * True only when the check returns SUCCESS. Any other code, or any thrown error, gives false.
     */
    static boolean isGooglePlayAvailable() {
        boolean available = false;
        try {
            GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
            int code = instance.isGooglePlayServicesAvailable(IxriZaCore.getApplicationContext());
            available = code == ConnectionResult.SUCCESS;
        } catch (Throwable t) {
            IxriZaLogger.logError(t);
        }
        return available;
    }

    /**
     * Returns true only when services are already available. Otherwise it returns false whether or
     * not a dialog was shown, so the caller needs a fresh check after the user resolves the
     * problem. The activity only hosts the dialog; the check itself uses the application context.
     */
    static boolean resolveGooglePlayServices(Activity activity) {
        try {
            GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
            int code = instance.isGooglePlayServicesAvailable(IxriZaCore.getApplicationContext());
            if (code != ConnectionResult.SUCCESS) {
                if (instance.isUserResolvableError(code)) {
                    Dialog dialog = instance.getErrorDialog(activity, code, RESOLUTION_REQUEST_CODE);
                    dialog.show();
                }

                return false;
            }
        } catch (Throwable t) {
            IxriZaLogger.logError(t);
            return false;
        }
        return true;
    }

    /**
     * Same flow as resolveGooglePlayServices, but it reports no result.
     */
    static void showResolutionDialog(Activity activity) {
        try {
            GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
            int code = instance.isGooglePlayServicesAvailable(IxriZaCore.getApplicationContext());
            if (code != ConnectionResult.SUCCESS) {
                if (instance.isUserResolvableError(code)) {
                    Dialog dialog = instance.getErrorDialog(activity, code, RESOLUTION_REQUEST_CODE);
                    dialog.show();
                }
            }
        } catch (Throwable t) {
            IxriZaLogger.logError(t);

        }
    }
}
