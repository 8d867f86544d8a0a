/*
 * Single-method callback that receives the new connection status as one of the integer codes
 * below.
 */
package com.ixriza.im.client.remote;

/**
 * Connection status: 1 connected, 0 connecting, 2 receiving, -1 lost, -2 logged out,
 * -4 rejected by the server, -5/-6 token invalid, -7 forced off.
 */
public interface OnConnectionStatusChangeListener {
    void onConnectionStatusChange(int status);
}
