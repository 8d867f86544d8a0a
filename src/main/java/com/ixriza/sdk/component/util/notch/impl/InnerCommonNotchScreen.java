/*
 * Answers the notch interface with fixed fallback values, except the status bar height, which is
 * measured for real.
 */
package com.ixriza.sdk.component.util.notch.impl;

import android.app.Activity;
import android.content.Context;

import com.ixriza.sdk.component.util.notch.IInnerNotchScreen;
import com.ixriza.sdk.component.util.notch.InnerNotchStatusBarUtils;

/**
 * Used below API 28 on devices of no known vendor: there is no public notch API there, so the
 * screen counts as having no notch.
 */
public class InnerCommonNotchScreen implements IInnerNotchScreen {

    @Override
    public boolean hasNotch(Activity activity) {
        // Fixed false for any activity, null included.
        return false;
    }

    @Override
    public int[] getNotchSize(Activity activity) {
        // Two zeros, in the {width, height} shape the vendor implementations use.
        return new int[]{0, 0};
    }

    @Override
    public int getStatusBarHeight(Context context) {
        return InnerNotchStatusBarUtils.getStatusBarHeight(context);
    }

    @Override
    public boolean hasAdaptiveNotchConfig(Activity activity) {
        return false;
    }

    @Override
    public boolean setAdaptiveNotchConfig(Activity activity) {
        // False tells the caller the window was left unchanged.
        return false;
    }
}
