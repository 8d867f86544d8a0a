/*
 * Pause and resume carry no arguments, so the game decides what each one means.
 */
package com.ixriza.sdk.callback.voice;

/**
 * Lets the game pause its background music while the SDK plays sound, and resume it after.
 */
public interface GameBgmCallback {
    void onPause();

    void onResume();
}
