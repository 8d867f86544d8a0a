/*
 * Process-wide singleton that turns connectivity broadcasts into none, Wi-Fi or mobile status
 * changes for one listener. The receiver is registered once on the application context.
 * Registering again only swaps the listener, while unRegister removes both. lastStatus is seeded
 * at registration, so the sticky broadcast that registerReceiver delivers at once repeats nothing.
 */
package com.ixriza.sdk.component.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixriza.sdk.callback.support.NetworkStatusChangeListener;
import com.ixriza.sdk.core.IxriZaCore;

/**
 * Watches connectivity and tells one listener when the status changes.
 */
public class NetworkManager {

    public static final int STATUS_NONE = 0;
    public static final int STATUS_WIFI = 1;
    public static final int STATUS_MOBILE = 2;

    private static final NetworkManager INSTANCE = new NetworkManager();

    private NetworkStatusChangeListener listener;
    private BroadcastReceiver receiver;
    /**
     * The last status reported or seeded; it is -1 only before the first registration.
     */
    private int lastStatus = -1;

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerNetworkStatusChangeListener(NetworkStatusChangeListener listener) {
        this.listener = listener;
        // Already listening: only the listener changes, and lastStatus is kept.
        if (receiver != null) {
            return;
        }
        lastStatus = getNetworkStatus();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int status = getNetworkStatus();
                // Copied to a local, so the null check and the call use the same listener.
                NetworkStatusChangeListener l = NetworkManager.this.listener;
                // Only a real change is reported. Wi-Fi to Wi-Fi after a reconnect is dropped,
                // while Wi-Fi (1) to mobile (2) calls the listener with 2.
                if (status != lastStatus) {
                    lastStatus = status;
                    if (l != null) {
                        l.onNetworkStatusChanged(status);
                    }
                }
            }
        };
        IxriZaCore.getApplicationContext().registerReceiver(receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void unRegisterNetworkStatusChangeListener() {
        listener = null;
        if (receiver != null) {
            // unregisterReceiver throws for a receiver that is not registered; clearing the field
            // stops a second call from reaching it.
            IxriZaCore.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public int getNetworkStatus() {
        ConnectivityManager cm = (ConnectivityManager) IxriZaCore.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as none.
        if (info == null || !info.isConnected()) {
            return STATUS_NONE;
        }
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? STATUS_WIFI : STATUS_MOBILE;
    }
}
