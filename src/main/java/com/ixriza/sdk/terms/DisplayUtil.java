package com.ixriza.sdk.terms;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes and unit conversion for the terms dialogs.
 */
public class DisplayUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5f);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
