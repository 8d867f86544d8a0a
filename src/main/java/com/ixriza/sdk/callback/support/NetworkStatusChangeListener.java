/*
 * NetworkManager calls it only when the status differs from the last status it saw.
 */
package com.ixriza.sdk.callback.support;

/**
 * Told the new network status (see NetworkManager: 0 none, 1 wifi, 2 mobile).
 */
public interface NetworkStatusChangeListener {

    void onNetworkStatusChanged(int currentSDKNetworkStatus);
}
