/*
 * A single shared broadcast receiver that listens for connectivity-change broadcasts. On each one,
 * it classifies the current network with NetworkUtils2.getNetworkType and notifies every
 * registered listener. NETWORK_NO leads to onNetworkLost, and any other type leads to
 * onNetworkChanged with that type. register and unregister attach or detach the one instance on a
 * Context, and addListener and removeListener change the listener list that all callers share
 * through that instance.
 */
package com.ixriza.ctk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络变化广播监听器
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Keeps insertion order, and addListener skips listeners already present, so each listener is
     * called once per broadcast.
     */
    private List<NetworkChangeListener> listeners = new ArrayList<>();

    // 单例模式-----------------
    private NetworkChangeReceiver() {}
    private static class ReceiverHolder {
        private static final NetworkChangeReceiver instance = new NetworkChangeReceiver();
    }
    public static NetworkChangeReceiver getInstance() {
        return ReceiverHolder.instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, although only this action is registered.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkType type = NetworkUtils2.getNetworkType(context);
            notifyListeners(type);
        }
    }

    private void notifyListeners(NetworkType type) {
        // NETWORK_NO is the only type sent to onNetworkLost. Every other type, including
        // NETWORK_UNKNOWN, goes to onNetworkChanged.
        if (type == NetworkType.NETWORK_NO) {
            for (NetworkChangeListener listener : listeners) {
                listener.onNetworkLost();
            }
        } else {
            for (NetworkChangeListener listener : listeners) {
                listener.onNetworkChanged(type);
            }
        }
    }

    public static void register(Context context) {
        // 注册网络变化广播
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(getInstance(), filter);
    }

    public static void unregister(Context context) {
        // Context.unregisterReceiver throws IllegalArgumentException if this receiver is not
        // registered on that context, so calls must be paired with register.
        context.unregisterReceiver(getInstance());
    }

    public static void addListener(NetworkChangeListener listener) {
        if (listener == null) {
            return;
        }
        // contains uses equals, so a listener equal to one already added is not added again.
        if (getInstance().listeners != null && !getInstance().listeners.contains(listener)) {
            getInstance().listeners.add(listener);
        }
    }

    public static void removeListener(NetworkChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (getInstance().listeners != null) {
            getInstance().listeners.remove(listener);
        }
    }

}
