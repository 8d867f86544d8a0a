/*
 * Implements the notch interface for Oppo builds: hasNotch checks a vendor system-feature name
 * through PackageManager and caches the answer, while the other methods return fixed values. A
 * null activity returns false without caching.
 */
package com.ixriza.sdk.component.util.notch.impl;

import android.app.Activity;
import android.content.Context;

import com.ixriza.sdk.component.util.notch.IInnerNotchScreen;
import com.ixriza.sdk.component.util.notch.InnerNotchStatusBarUtils;

public class InnerOppoNotchScreen implements IInnerNotchScreen {
    private static final String TAG = "oppo_notch";
    private Boolean cachedHasNotch = null;
    @Override
    public boolean hasNotch(Activity context) {
        if (null != cachedHasNotch) {
            return cachedHasNotch;
        }
        if (null == context) {
            return false;
        }
        cachedHasNotch = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        return cachedHasNotch;
    }

    @Override
    public int[] getNotchSize(Activity context) {
        // Returned whatever the device or activity, as a new two-entry array on each call.
        return new int[]{324, 80};
    }

    @Override
    public int getStatusBarHeight(Context context) {
        return InnerNotchStatusBarUtils.getStatusBarHeight(context);
    }

    @Override
    public boolean hasAdaptiveNotchConfig(Activity context) {
        return false;
    }

    @Override
    public boolean setAdaptiveNotchConfig(Activity context) {
        return false;
    }
}
