/*
 * SD identifier that prefers the Android ID and falls back to a UUID from `UuidManager`, stored
 * uppercase and persisted through the base class. `readSdId` checks memory, then the persisted
 * value, and regenerates only if both are empty.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

final class UuidIdProvider extends BaseSdIdentifier {

    private static volatile UuidIdProvider instance;

    private UuidIdProvider(Context context) {
        super(context);
    }

    static BaseSdIdentifier getInstance(Context context) {
        if (instance == null) {
            synchronized (UuidIdProvider.class) {
                if (instance == null) {
                    instance = new UuidIdProvider(context);
                }
            }
        }
        return instance;
    }

    @Override
    void refreshSdId() {
        // Example: an Android ID of "abc123" becomes "ABC123". An empty one switches to the
        // uppercased UUID.
        String androidId = DeviceInfoUtil.getAndroidId(appContext);
        if (TextUtils.isEmpty(androidId)) {
            sdId = UuidManager.getInstance(appContext).getUuid().toUpperCase();
        } else {
            sdId = androidId.toUpperCase();
        }
        persist();
    }

    @Override
    String readSdId() {
        // The persisted value is preferred over regenerating, so the ID stays stable across
        // restarts.
        if (TextUtils.isEmpty(sdId)) {
            sdId = readPrefsSdId();
            if (TextUtils.isEmpty(sdId)) {
                refreshSdId();
            }
        }
        return sdId;
    }
}
