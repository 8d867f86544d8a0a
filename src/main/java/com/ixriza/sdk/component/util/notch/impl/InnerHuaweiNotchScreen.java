/*
 * Answers notch questions on Huawei builds by calling vendor classes through reflection, so the
 * code needs no compile-time dependency on them and falls back to false or zeros when they are
 * absent. hasNotch and getNotchSize call static methods of a vendor utility class loaded through
 * the activity's class loader. The adaptive-notch check reads a boolean from manifest meta-data,
 * and setAdaptiveNotchConfig adds a vendor flag to the window's layout params through a wrapper
 * class.
 */
package com.ixriza.sdk.component.util.notch.impl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.ixriza.sdk.component.util.notch.IInnerNotchScreen;
import com.ixriza.sdk.component.util.notch.InnerNotchStatusBarUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class InnerHuaweiNotchScreen implements IInnerNotchScreen {
    private static final String TAG = "huawei_notch";
    /**
     * 刘海属性值
     */
    public static final int FLAG_NOTCH_SUPPORT = 0x00010000;
    /**
     * Set only after the vendor call succeeds; any failure returns false uncached, so the next
     * call retries the reflection.
     */
    private Boolean cachedHasNotch = null;

    @Override
    public boolean hasNotch(Activity context) {
        if (null != cachedHasNotch) {
            return cachedHasNotch;
        }
        try {
            Class<?> hwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static, so the receiver passed to invoke is ignored; a null activity
            // fails earlier, in getClassLoader, and is caught by the generic handler.
            cachedHasNotch = (boolean) get.invoke(hwNotchSizeUtil);
            return cachedHasNotch;
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "hasNotchInHuawei ClassNotFoundException", e);

        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchInHuawei NoSuchMethodException", e);

        } catch (Exception e) {
            Log.e(TAG, "hasNotchInHuawei Exception", e);

        }
        return false;
    }

    @Override
    public int[] getNotchSize(Activity context) {
        // Two-entry default, kept when any step throws; on success the vendor array replaces it as
        // returned, with no copy and no caching.
        int[] ret = new int[]{0, 0};
        try {
            Class<?> hwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getNotchSizeInHuawei ClassNotFoundException", e);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getNotchSizeInHuawei NoSuchMethodException", e);
        } catch (Exception e) {
            Log.e(TAG, "getNotchSizeInHuawei Exception", e);
        }
        return ret;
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
        boolean switchBool1 = false;
        //Application 级别配置
        try {
            // Either the application element or the current activity's element may set the
            // meta-data flag; a failed lookup counts as unset, and the result is true if either
            // one is true.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                switchBool1 = applicationInfo.metaData.getBoolean("android.notch_support", false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            switchBool1 = false;
        }
        //Activity 级别配置
        boolean switchBool2 = false;
        try {
            ActivityInfo Info = context.getPackageManager().getActivityInfo(context.getComponentName(), PackageManager.GET_META_DATA);
            if (Info != null && Info.metaData != null) {
                switchBool2 = Info.metaData.getBoolean("android.notch_support", false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            switchBool2 = false;
        }
        ret = switchBool1 || switchBool2;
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
        WindowManager.LayoutParams attrs = window.getAttributes();
        boolean ret = false;
        try {
            Class<?> layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            // The wrapper is built around the window's current LayoutParams object, and addHwFlags
            // is invoked on that wrapper with FLAG_NOTCH_SUPPORT.
            Object layoutParamsExObj = con.newInstance(attrs);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
            // True means only that every reflective step completed without throwing.
            ret = true;

        } catch (Exception e) {
            ret = false;
            Log.e(TAG, "huawei notch screen flag api error", e);
        }
        return ret;
    }
}
