/*
 * Finds the status bar height in pixels once per process and caches it in a static field. The
 * system "status_bar_height" dimension is tried first. If that gives nothing positive, the hidden
 * internal R$dimen class is read by reflection, with a Meizu-specific field tried first. A tablet
 * or 25dp-default adjustment then finishes the reflection path.
 */
package com.ixriza.sdk.component.util.notch;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.ixriza.sdk.component.util.DeviceUtil;

import java.lang.reflect.Field;

public class InnerNotchStatusBarUtils {
    private static final String TAG = "status_bar";
    /**
     * Fallback height, and the tablet threshold, in dp.
     */
    private static final int DEFAULT_HEIGHT_DP = 25;

    /**
     * -1 means not yet loaded; a call with a null context leaves it at -1 so a later call retries.
     */
    private static int statusBarHeight = -1;

    /**
     * The sentinel check is not synchronized, so concurrent first calls may each run the
     * synchronized load in turn; the result is the same.
     */
    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight == -1) {
            loadStatusBarHeight(context);
        }
        return statusBarHeight;
    }


    private static synchronized void loadStatusBarHeight(Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // 用系统的方法获得一次
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        }

        // Returning here skips the tablet and default adjustments below, so they apply only when
        // the first lookup gave no positive value.
        if (statusBarHeight > 0) {
            return;
        }

        Class<?> buildClassR = null;
        Object obj = null;
        Field field = null;
        try {
            buildClassR = Class.forName("com.android.internal.R$dimen");
            // An instance is needed because Field.get is later called on this object.
            obj = buildClassR.newInstance();
            // 适配Meizu
            if (InnerNotchScreenManager.isMeizu()) {
                try {
                    field = buildClassR.getField("status_bar_height_large");
                } catch (Throwable t) {
                    Log.e(TAG, "get status_bar_height_large field", t);
                }
            }
            if (field == null) {
                field = buildClassR.getField("status_bar_height");
            }
        } catch (Throwable t) {
            Log.e(TAG, "get status_bar_height field", t);
        }
        if (field != null && obj != null) {
            try {
                // The field holds a resource id; it is converted to text and parsed back to int
                // before being resolved to pixels.
                int id = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = res.getDimensionPixelSize(id);
            } catch (Throwable e) {
                Log.e(TAG, "get status_bar_height", e);
            }
        }

        // 平板上高度超过25dp时置为0；其余情况获取失败时默认使用25dp
        if (InnerNotchScreenManager.isTablet(context) && statusBarHeight > DeviceUtil.dp2px(context, DEFAULT_HEIGHT_DP)) {
            statusBarHeight = 0;
        } else if (statusBarHeight <= 0) {
            statusBarHeight = DeviceUtil.dp2px(context, DEFAULT_HEIGHT_DP);
        }

    }

}
