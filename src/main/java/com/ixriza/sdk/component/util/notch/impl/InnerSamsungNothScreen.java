/*
 * Detects a cutout by checking whether the framework defines a non-empty built-in cutout
 * specification string, and measures it by reading the display cutout's safe insets through
 * reflection on WindowInsets. getNotchSize uses the same left, top, right, bottom order as the
 * platform-based implementation. Adaptive configuration is not supported, and both related methods
 * return false.
 */
package com.ixriza.sdk.component.util.notch.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import com.ixriza.sdk.component.util.notch.IInnerNotchScreen;
import com.ixriza.sdk.component.util.notch.InnerNotchStatusBarUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InnerSamsungNothScreen implements IInnerNotchScreen {
    private static final String TAG = "samsung_notch";
    private Boolean cachedHasNotch = null;

    @Override
    public boolean hasNotch(Activity context) {
        if (null != cachedHasNotch) {
            return cachedHasNotch;
        }
        // A missing window or any exception returns false without caching, so only a completed
        // resource lookup fixes the answer.
        if (null == context) {
            return false;
        }
        try {
            Window window = context.getWindow();
            if (window != null) {
                Resources resources = window.getContext().getResources();
                @SuppressLint("DiscouragedApi")
                int resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
                String spec = null;
                // getIdentifier returns 0 when the resource does not exist, which leaves spec null
                // and the result false.
                if (resourceId > 0) {
                    spec = resources.getString(resourceId);
                }
                cachedHasNotch = !TextUtils.isEmpty(spec);
                return cachedHasNotch;
            }
        } catch (Exception e) {
            Log.e(TAG, "hasNotchInSamsung Exception", e);
        }
        return false;
    }

    @SuppressLint("PrivateApi")
    @Override
    public int[] getNotchSize(Activity context) {
        int[] ret = new int[]{0, 0, 0, 0};
        try {
            Window window = context.getWindow();
            View decor = window.getDecorView();
            WindowInsets windowInsets = decor.getRootWindowInsets();
            // Root insets are null while the decor has none, for example before it is attached;
            // zeros are returned then, and also when there is no cutout.
            if(windowInsets == null){
                return ret;
            }
            Method m = WindowInsets.class.getDeclaredMethod("getDisplayCutout");
            Object displayCutout = m.invoke(windowInsets);
            if (displayCutout == null) {
                return ret;
            }
            Class<?> cutoutCls = displayCutout.getClass();
            Method f_getSafeInsetTop = cutoutCls.getDeclaredMethod("getSafeInsetTop");
            int top = (int) f_getSafeInsetTop.invoke(displayCutout);
            Method f_getSafeInsetBottom = cutoutCls.getDeclaredMethod("getSafeInsetBottom");
            int bottom = (int) f_getSafeInsetBottom.invoke(displayCutout);
            Method f_getSafeInsetLeft = cutoutCls.getDeclaredMethod("getSafeInsetLeft");
            int left = (int) f_getSafeInsetLeft.invoke(displayCutout);
            Method f_getSafeInsetRight = cutoutCls.getDeclaredMethod("getSafeInsetRight");
            int right = (int) f_getSafeInsetRight.invoke(displayCutout);

            // The array is written only after all four reads succeed, so a failure part-way leaves
            // every entry at 0.
            ret[0] = left;
            ret[1] = top;
            ret[2] = right;
            ret[3] = bottom;
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getNotchSizeInSamsung NoSuchMethodException", e);

        } catch (IllegalAccessException e) {
            Log.e(TAG, "getNotchSizeInSamsung IllegalAccessException", e);

        } catch (InvocationTargetException e) {
            Log.e(TAG, "getNotchSizeInSamsung InvocationTargetException", e);

        }
        return ret;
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
