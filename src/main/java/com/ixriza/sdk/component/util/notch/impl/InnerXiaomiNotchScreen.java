/*
 * Implements the notch interface for Xiaomi builds using a system property, framework dimension
 * resources, manifest meta-data and a reflective window call. hasNotch reads the property once and
 * caches the answer, while getNotchSize looks up width and height resources by name on each call.
 * The adaptive pair checks a manifest setting and adds extra window flags.
 */
package com.ixriza.sdk.component.util.notch.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.ixriza.sdk.component.util.notch.IInnerNotchScreen;
import com.ixriza.sdk.component.util.notch.InnerNotchStatusBarUtils;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class InnerXiaomiNotchScreen implements IInnerNotchScreen {
    private static final String TAG = "xiaomi_notch";
    private static final String NOTCH_PROPERTY = "ro.miui.notch";
    private Boolean cachedHasNotch = null;

    @Override
    public boolean hasNotch(Activity context) {
        if (null != cachedHasNotch) {
            return cachedHasNotch;
        }
        int hasNotch = 0;
        try {
            @SuppressLint("PrivateApi")
            Class<?> sysProClazz = Class.forName("android.os.SystemProperties");
            Method getInt = sysProClazz.getDeclaredMethod("getInt", String.class, int.class);
            getInt.setAccessible(true);
            // SystemProperties is hidden, so getInt is reached by reflection with a default of 0;
            // only the value 1 counts as a notch, and 0 or any other value is cached as false,
            // while an exception returns false uncached.
            hasNotch = (int) getInt.invoke(null, NOTCH_PROPERTY, 0);
            cachedHasNotch = (hasNotch == 1);
            return cachedHasNotch;
        } catch (Exception e) {
            Log.e(TAG, "hasNotchInXiaomi Exception", e);
            return false;
        }
    }

    @Override
    public int[] getNotchSize(Activity context) {
        return new int[]{getNotchWidth(context), getNotchHeight(context)};
    }

    @Override
    public int getStatusBarHeight(Context context) {
        return InnerNotchStatusBarUtils.getStatusBarHeight(context);
    }

    @Override
    public boolean hasAdaptiveNotchConfig(Activity context) {
        if (null == context) {
            return false;
        }
        boolean ret = false;
        String switchStr = "";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                // Bundle.getString gives null for a missing key, which TextUtils.isEmpty below
                // treats like an empty value.
                switchStr = applicationInfo.metaData.getString("notch.config");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            switchStr = "";
        }
        Pattern pattern = Pattern.compile("portrait|landscape");
        // find accepts the words anywhere in the value: "portrait" or "landscape|portrait" give
        // true, while "none" gives false.
        if (!TextUtils.isEmpty(switchStr) && pattern.matcher(switchStr).find()) {
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean setAdaptiveNotchConfig(Activity context) {
        if (null == context) {
            return false;
        }
        Window window = context.getWindow();
        if (null == window) {
            return false;
        }
        boolean ret = false;
        try {
            Method method = Window.class.getMethod("addExtraFlags", int.class);
            // The three flag bits combine into 0x700 and are passed in one call; true means only
            // that the reflective call did not throw.
            method.invoke(window, 0x00000100 | 0x00000200 | 0x00000400);
            ret = true;
        } catch (Exception e) {
            ret = false;
            Log.e(TAG, "xiaomi notch screen flag api error.", e);
        }
        return ret;
    }

    private static int getNotchWidth(Context context) {
        int notchWidth = 0;
        if (null != context) {
            // Looks the dimension up by name in the framework package; an id of 0 means no such
            // resource and leaves the width at 0, as does a null context.
            int resourceId = context.getResources().getIdentifier("notch_width", "dimen", "android");
            if (resourceId > 0) {
                notchWidth = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return notchWidth;
    }

    private static int getNotchHeight(Context context) {
        int notchHeight = 0;
        if (null != context) {
            // Same name-based lookup as the width, giving 0 for a missing resource or a null
            // context.
            int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                notchHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return notchHeight;
    }
}
