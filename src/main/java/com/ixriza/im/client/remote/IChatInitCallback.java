/*
 * Callback with a single completion signal that carries no data and no error.
 */
package com.ixriza.im.client.remote;

public interface IChatInitCallback {
    void onComplete();
}
