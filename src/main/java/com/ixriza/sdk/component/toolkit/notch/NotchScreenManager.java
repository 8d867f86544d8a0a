/*
 * Eager singleton that forwards every call to InnerNotchScreenManager.getInstance(), so both give
 * the same answers.
 */
package com.ixriza.sdk.component.toolkit.notch;

import android.app.Activity;
import android.graphics.Rect;

import com.ixriza.sdk.component.util.notch.InnerNotchScreenManager;

/**
 * Toolkit view of InnerNotchScreenManager; detection, caches and vendor choice are shared with it.
 */
public class NotchScreenManager {

    /**
     * Built when the class loads, so getInstance needs no locking.
     */
    private static final NotchScreenManager instance = new NotchScreenManager();

    /**
     * Private, so the only instance is the one above.
     */
    private NotchScreenManager() {
    }

    public static NotchScreenManager getInstance() {
        return instance;
    }

    public boolean hasNotch(Activity activity) {
        return InnerNotchScreenManager.getInstance().hasNotch(activity);
    }

    public Rect getSafeInsetRect(Activity activity) {
        return InnerNotchScreenManager.getInstance().getSafeInsetRect(activity);
    }
}
