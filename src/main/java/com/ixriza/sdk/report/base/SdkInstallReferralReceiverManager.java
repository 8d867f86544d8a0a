/*
 * Holds install-referral BroadcastReceivers and relays one received broadcast to each of them.
 * Receivers are added with registerBroadcastReceiver, and handleBroadcastReceiver, which can be
 * called only from this package, forwards the context and intent in registration order.
 */
package com.ixriza.sdk.report.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class SdkInstallReferralReceiverManager {

    /**
     * volatile, so the double-checked lazy creation in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile SdkInstallReferralReceiverManager mInstance = null;

    private SdkInstallReferralReceiverManager() {

    }

    public static SdkInstallReferralReceiverManager getInstance() {

        if(mInstance == null)
        {
            synchronized (SdkInstallReferralReceiverManager.class)
            {
                if(mInstance == null)
                {
                    mInstance = new SdkInstallReferralReceiverManager();
                }
            }
        }

        return mInstance;
    }


    private List<BroadcastReceiver> mBroadcastReceiverList = new ArrayList<>();


    public void registerBroadcastReceiver(BroadcastReceiver broadcastReceiver)
    {
        // A receiver already in the list (by equals) is not added again, so it is called once per
        // broadcast.
        if(!mBroadcastReceiverList.contains(broadcastReceiver))
        {
            mBroadcastReceiverList.add(broadcastReceiver);
        }
    }


    void handleBroadcastReceiver(Context context, Intent intent)
    {
        for(BroadcastReceiver broadcastReceiver:mBroadcastReceiverList)
        {
            // A receiver that throws stops delivery to the receivers after it.
            broadcastReceiver.onReceive(context, intent);
        }
    }

}
