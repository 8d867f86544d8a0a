/*
 * Firebase Cloud Messaging provider for the push base. It is a lazily created singleton that holds
 * the sender id given by the module service and fetches an FCM token for that id. It reports
 * availability from the Google Play services check and names its channel "google".
 */
package com.ixriza.sdk.push.firebase;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixriza.sdk.push.base.BasePush;

public class FireBasePush extends BasePush {
    private static volatile FireBasePush mInstance;
    private String senderId;

    private FireBasePush() {
    }

    /**
     * Must be called before fetchToken. Until then senderId is null, and fetchToken returns ""
     * without asking Firebase.
     */
    void init(String senderId) {
        this.senderId = senderId;
    }

    /**
     * Double-checked locking; the volatile field lets other threads see a fully built instance.
     */
    public static FireBasePush getInstance() {
        if (mInstance == null) {
            synchronized (FireBasePush.class) {
                if (mInstance == null) {
                    mInstance = new FireBasePush();
                }
            }
        }
        return mInstance;
    }

    @Override
    public boolean isAvailable() {
        return GooglePlayServicesChecker.isGooglePlayAvailable();
    }

    @Override
    protected String fetchToken() throws Exception {
        if (TextUtils.isEmpty(senderId)) return "";
        return FirebaseInstanceId.getInstance().getToken(senderId, "FCM");
    }

    @Override
    public String getPushChannel() {
        return "google";
    }
}
