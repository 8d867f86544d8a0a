/*
 * Helpers for the account screens: a click debouncer, and showing login buttons only for the login
 * types the SDK config allows.
 */
package com.ixriza.sdk.entry.util;

import android.os.SystemClock;
import android.view.View;

import com.ixriza.sdk.core.config.SDKConfigManager;

/**
 * View helpers for the account windows.
 */
public class ViewUtil {

    /**
     * Forwards clicks to the wrapped listener, dropping repeats that come within 500 ms so a
     * double tap does not start a sign-in twice.
     */
    public static class ClickProxy implements View.OnClickListener {
        private static final long MIN_INTERVAL_MS = 500;
        private final View.OnClickListener origin;
        /**
         * Kept per proxy, so each wrapped button has its own interval; 0 means no click yet.
         */
        private long lastClickTime;

        public ClickProxy(View.OnClickListener origin) {
            this.origin = origin;
        }

        @Override
        public void onClick(View v) {
            long now = SystemClock.elapsedRealtime();
            // Clicks at 1000, 1300 and 1600 ms: the first passes, 1300 is dropped (300 < 500), and
            // 1600 passes (600 since 1000), since a dropped click leaves lastClickTime unchanged.
            if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
                return;
            }
            lastClickTime = now;
            if (origin != null) {
                origin.onClick(v);
            }
        }
    }

    /**
     * Each view's tag names a login type (SDKConfigManager.UcLoginType); the view is shown only
     * when the SDK config's ucLoginType lists it.
     */
    public static void toggleViewsVisibilityByUcLoginType(View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view == null) {
                continue;
            }
            Object tag = view.getTag();
            // A missing or non-String tag hides the view.
            boolean supported = tag instanceof String && SDKConfigManager.isSupported((String) tag);
            view.setVisibility(supported ? View.VISIBLE : View.GONE);
        }
    }
}
