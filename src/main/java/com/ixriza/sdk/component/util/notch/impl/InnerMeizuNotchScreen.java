/*
 * Detects and sizes the notch on one vendor's system. A device counts as notched only when a
 * reflected framework flag is true and the user has not hidden the fringe in settings. The flag is
 * read once and cached on this instance, while the hide setting is read on every call. Enabling
 * notch layout sets a system UI visibility bit on the decor view, and hasAdaptiveNotchConfig
 * checks that same bit.
 */
package com.ixriza.sdk.component.util.notch.impl;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.ixriza.sdk.component.util.notch.IInnerNotchScreen;
import com.ixriza.sdk.component.util.notch.InnerNotchStatusBarUtils;

import java.lang.reflect.Field;

/**
 * Detection uses the Flyme feature flag IS_FRINGE_DEVICE and the Flyme "hide fringe" setting. The
 * size comes from the SystemUI dimen resources as {width, height}.
 */
public class InnerMeizuNotchScreen implements IInnerNotchScreen {
    private static final String TAG = "meizu_notch";
    private static final String FRINGE_HIDE_SETTING = "mz_fringe_hide";
    /**
     * Flyme system UI flag that lets the window use the fringe area on Android O (the same value
     * BaseActivity adds when it hides the system UI).
     */
    private static final int MEIZU_FLAG_SHORT_EDGES = 0x00000080;
    /**
     * Null means not yet read successfully; after a successful read it holds the flag for this
     * instance's lifetime.
     */
    private Boolean cachedIsFringeDevice = null;

    @Override
    public boolean hasNotch(Activity activity) {
        // A null activity has no content resolver to read the setting from, so it counts as no
        // notch.
        if (null == activity) {
            return false;
        }
        if (!isFringeDevice()) {
            return false;
        }
        // The user may hide the fringe in Flyme settings; the top strip is then black and there
        // is no notch for the app. This is read on every call, as the switch can change.
        int hidden = Settings.Global.getInt(activity.getContentResolver(), FRINGE_HIDE_SETTING, 0);
        // Only exactly 1 means hidden; the default 0 when the setting is missing counts as shown.
        return hidden != 1;
    }

    @Override
    public int[] getNotchSize(Activity context) {
        // Either entry is 0 when that dimen is missing, so {0, 0} can mean an unknown size.
        return new int[]{getFringeDimen(context, "fringe_width"), getFringeDimen(context, "fringe_height")};
    }

    @Override
    public int getStatusBarHeight(Context context) {
        return InnerNotchStatusBarUtils.getStatusBarHeight(context);
    }

    @Override
    public boolean hasAdaptiveNotchConfig(Activity context) {
        View decor = getDecorView(context);
        if (null == decor) {
            return false;
        }
        return (decor.getSystemUiVisibility() & MEIZU_FLAG_SHORT_EDGES) != 0;
    }

    @Override
    public boolean setAdaptiveNotchConfig(Activity context) {
        View decor = getDecorView(context);
        if (null == decor) {
            return false;
        }
        // OR keeps every other visibility flag already on the decor view.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | MEIZU_FLAG_SHORT_EDGES);
        return true;
    }

    /**
     * The flag is a static field of the Flyme framework class; it is missing on other systems.
     * Only a successful read is cached.
     */
    private boolean isFringeDevice() {
        if (null != cachedIsFringeDevice) {
            return cachedIsFringeDevice;
        }
        try {
            Class<?> clazz = Class.forName("flyme.config.FlymeFeature");
            Field field = clazz.getDeclaredField("IS_FRINGE_DEVICE");
            // getBoolean(null) reads the static field, so no instance of the class is needed.
            cachedIsFringeDevice = field.getBoolean(null);
            return cachedIsFringeDevice;
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "hasNotchInMeizu ClassNotFoundException", e);
        } catch (Exception e) {
            Log.e(TAG, "hasNotchInMeizu Exception", e);
        }
        // Failure is not cached, so the next call tries the reflection again.
        return false;
    }

    private static View getDecorView(Activity context) {
        if (null == context) {
            return null;
        }
        Window window = context.getWindow();
        if (null == window) {
            return null;
        }
        return window.getDecorView();
    }

    /**
     * 0 when the context is null or the SystemUI dimen is absent.
     */
    private static int getFringeDimen(Context context, String name) {
        int size = 0;
        if (null != context) {
            int resourceId = context.getResources().getIdentifier(name, "dimen", "com.android.systemui");
            // getIdentifier returns 0 when SystemUI has no such dimen, and the size then stays 0.
            if (resourceId > 0) {
                size = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return size;
    }
}
