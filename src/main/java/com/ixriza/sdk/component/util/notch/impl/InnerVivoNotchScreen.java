/*
 * Implements the notch interface for vivo builds: it detects the notch by reflecting on a vendor
 * feature class and reports a fixed notch size converted from dp to pixels. Adaptive configuration
 * is not supported, and status-bar height comes from the shared helper.
 */
package com.ixriza.sdk.component.util.notch.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.component.util.notch.IInnerNotchScreen;
import com.ixriza.sdk.component.util.notch.InnerNotchStatusBarUtils;

import java.lang.reflect.Method;

public class InnerVivoNotchScreen implements IInnerNotchScreen {
    private static final String TAG = "vivo_notch";
    private static final int FEATURE_NOTCH = 0x00000020;
    private Boolean cachedHasNotch = null;

    @Override
    public boolean hasNotch(Activity activity) {
        if (null != cachedHasNotch) {
            return cachedHasNotch;
        }
        if (null == activity) {
            return false;
        }
        try {
            Class<?> ftFeatureCls = activity.getClassLoader().loadClass("android.util.FtFeature");
            // The method is found by scanning the declared methods for a case-insensitive name
            // match, and the first match is invoked statically with FEATURE_NOTCH; if nothing
            // matches, false is returned uncached.
            Method[] methods = ftFeatureCls.getDeclaredMethods();
            if (null != methods) {
                for (int i = 0; i < methods.length; i++) {
                    Method method = methods[i];
                    if (method.getName().equalsIgnoreCase("isFeatureSupport")) {
                        cachedHasNotch = (boolean) method.invoke(ftFeatureCls, FEATURE_NOTCH);
                        return cachedHasNotch;
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "hasNotchInVivo ClassNotFoundException", e);
        } catch (Exception e) {
            Log.e(TAG, "hasNotchInVivo Exception", e);
        }
        return false;
    }

    @Override
    public int[] getNotchSize(Activity context) {
        // Width then height, each a constant dp value (100 and 27) passed to DeviceUtil.dp2px with
        // this context.
        return new int[]{getNotchWidth(context), getNotchHeight(context)};
    }

    @Override
    public int getStatusBarHeight(Context context) {
        return InnerNotchStatusBarUtils.getStatusBarHeight(context);
    }

    private static int getNotchWidth(Context context) {
        return DeviceUtil.dp2px(context, 100);
    }

    private static int getNotchHeight(Context context) {
        return DeviceUtil.dp2px(context, 27);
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
