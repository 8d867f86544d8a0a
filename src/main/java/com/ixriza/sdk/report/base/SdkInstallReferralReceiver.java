/*
 * Forwards each broadcast unchanged to the manager singleton and does nothing else itself.
 */
package com.ixriza.sdk.report.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The manifest's install referrer receiver: hands the broadcast to every receiver the report
 * modules registered (e.g. Adjust's).
 */
public class SdkInstallReferralReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SdkInstallReferralReceiverManager.getInstance().handleBroadcastReceiver(context, intent);
    }
}
