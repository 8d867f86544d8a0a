/*
 * Single-method hook that ends the wait for the splash.
 */
package com.ixriza.sdk.launch.base;

/**
 * Told once the launch splash has ended.
 */
public interface OnLaunchAnimationListener {
    void onCompleted();
}
