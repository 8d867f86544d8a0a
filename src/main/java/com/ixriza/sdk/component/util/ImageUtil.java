/*
 * Resolves a drawable's resource id from its name at runtime, for callers that hold the name only
 * as a string.
 */
package com.ixriza.sdk.component.util;

import android.content.Context;

/**
 * Image resource helpers.
 */
public class ImageUtil {

    /**
     * The app's drawable of that name, or 0 when there is none.
     */
    public static int getDrawableResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
