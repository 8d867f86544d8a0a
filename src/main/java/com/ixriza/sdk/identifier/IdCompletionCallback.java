/*
 * Single-method hook that signals the end of the id lookups.
 */
package com.ixriza.sdk.identifier;

/**
 * Called on the main thread once every id has been looked up.
 */
public interface IdCompletionCallback {
    void onComplete();
}
