package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

/**
 * Derives the auth id from the sd id and the device id from the auth id, saving each on first
 * success so they stay fixed afterwards.
 */
class DeviceIdProvider {

    private static final String PREF_NAME = "OMTDEVICEID";
    private static final String AUTH_ID_KEY = "AUTHID";
    private static final String DEVICE_ID_KEY = "DEVICEID";

    private static volatile DeviceIdProvider instance;
    private SharedPrefsHelper prefs;
    private Context context;
    private String authId;
    private String deviceId;

    private DeviceIdProvider(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = new SharedPrefsHelper(this.context, PREF_NAME);
        authId = prefs.getString(AUTH_ID_KEY);
        deviceId = prefs.getString(DEVICE_ID_KEY);
    }

    static DeviceIdProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceIdProvider.class) {
                if (instance == null) {
                    instance = new DeviceIdProvider(context);
                }
            }
        }
        return instance;
    }

    String getAuthId() {
        if (TextUtils.isEmpty(authId)) {
            authId = prefs.getString(AUTH_ID_KEY);
            if (TextUtils.isEmpty(authId)) {
                String sdId = BaseSdIdentifier.create(context).getSdId();
                // When no sd id is available nothing is saved, so a later call tries again.
                if (!TextUtils.isEmpty(sdId)) {
                    authId = sdId;
                    prefs.putString2(AUTH_ID_KEY, authId);
                }
            }
        }
        return authId;
    }

    String getAuthIdSync() {
        return authId;
    }

    String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = prefs.getString(DEVICE_ID_KEY);
            // While there is no auth id yet nothing is saved, so a later call tries again.
            if (TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(getAuthId())) {
                deviceId = DeviceInfoUtil.md5(getAuthId());
                prefs.putString2(DEVICE_ID_KEY, deviceId);
            }
        }
        return deviceId;
    }

    String getDeviceIdSync() {
        return deviceId;
    }
}
