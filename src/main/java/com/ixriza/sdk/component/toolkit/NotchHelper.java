/*
 * Gathers notch-screen details for an Activity into a NotchProperty: whether it has a notch, the
 * safe inset rectangle, the current rotation and the status bar height. getNotchProperty collects
 * them at once. observeNotch waits until the window's decor view attaches and then passes the same
 * data to the listener. Code 100 is reported when the activity or its window is null.
 */
package com.ixriza.sdk.component.toolkit;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import com.ixriza.sdk.component.toolkit.notch.NotchScreenManager;
import com.ixriza.sdk.component.toolkit.notch.StatusBarUtil;
import com.ixriza.sdk.component.toolkit.notch.callback.OnNotchScreenListener;
import com.ixriza.sdk.component.toolkit.notch.model.NotchProperty;

/**
 * 刘海屏信息
 */

public class NotchHelper {

    public static NotchProperty getNotchProperty(Activity activity) {
        if (activity == null) {
            // A null activity gives null rather than an empty property, so callers must check the
            // result.
            return null;
        }
        NotchProperty notchProperty = new NotchProperty();
        NotchScreenManager notchScreenManager = NotchScreenManager.getInstance();
        notchProperty.setNotchScreen(notchScreenManager.hasNotch(activity));
        notchProperty.setSafeInsetRect(notchScreenManager.getSafeInsetRect(activity));
        notchProperty.setScreenRotation(DeviceInfo.getScreenRotation(activity));
        notchProperty.setStatusBarHeight(StatusBarUtil.getStatusBarHeight(activity));
        return notchProperty;
    }

    public static void observeNotch(final Activity activity, final OnNotchScreenListener listener) {
        if (activity == null) {
            reportError(listener, 100, "activity is null");
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            reportError(listener, 100, "window is null");
            return;
        }
        // This listener is never removed, so each later attach of the same decor view delivers a
        // fresh NotchProperty. A decor view that is already attached gets no callback until it
        // attaches again.
        window.getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // With a null listener the attach listener is still registered, but nothing is
                // computed.
                if (listener != null) {
                    NotchProperty notchProperty = new NotchProperty();
                    NotchScreenManager notchScreenManager = NotchScreenManager
                            .getInstance();
                    notchProperty.setNotchScreen(notchScreenManager.hasNotch(activity));
                    notchProperty.setSafeInsetRect(notchScreenManager.getSafeInsetRect(activity));
                    notchProperty.setScreenRotation(DeviceInfo.getScreenRotation(activity));
                    notchProperty.setStatusBarHeight(StatusBarUtil.getStatusBarHeight(activity));
                    listener.onNotchComplete(notchProperty);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    /**
     * Used by both null checks in observeNotch; with a null listener the error is dropped.
     */
    private static void reportError(OnNotchScreenListener listener, int code, String err) {
        if (listener != null) {
            listener.onNotchError(code, err);
        }
    }

    public static int getStatusBarHeight(Activity activity) {
        return StatusBarUtil.getStatusBarHeight(activity);
    }

    /**
     * A null activity reports no notch instead of throwing.
     */
    public static boolean isNotchScreen(Activity activity) {
        if (activity == null) {
            return false;
        }
        return NotchScreenManager.getInstance().hasNotch(activity);
    }
}
