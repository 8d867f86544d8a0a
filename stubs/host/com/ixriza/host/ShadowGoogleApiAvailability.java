package com.ixriza.host;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for Google Play services installed on the device: Robolectric's device has no Play
 * services APK, so the real check answers SERVICE_MISSING; with this shadow they count as present.
 * Play services themselves (and FCM behind them) still reach nothing.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** The same, for a client that needs a minimum Play services version (Google sign-in). */
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        // minApkVersion is ignored; the real check answers SERVICE_VERSION_UPDATE_REQUIRED when
        // the installed version is older than it.
        return ConnectionResult.SUCCESS;
    }
}
