/*
 * Public toolkit access that delegates to InnerNotchStatusBarUtils, so both return the same value.
 */
package com.ixriza.sdk.component.toolkit.notch;

import android.content.Context;

import com.ixriza.sdk.component.util.notch.InnerNotchStatusBarUtils;

public class StatusBarUtil {

    /**
     * Status bar height in pixels, shared cache with InnerNotchStatusBarUtils.
     */
    public static int getStatusBarHeight(Context context) {
        return InnerNotchStatusBarUtils.getStatusBarHeight(context);
    }
}
