/*
 * Works out the display cutout's safe insets from the platform WindowInsets API and reports them,
 * for the screen's current rotation, as a four-entry array in left, top, right, bottom order.
 * getNotchSize reads the insets once from the decor view and stores them in fields together with
 * the rotation at the time of reading. Each later call converts that single snapshot into the
 * frame of the current rotation through one of four getRotationNNotch helpers, whose results are
 * also cached. hasNotch and the adaptive-config pair work on the activity's window directly, and
 * status-bar height comes from the shared status-bar helper.
 */
package com.ixriza.sdk.component.util.notch.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.component.util.notch.IInnerNotchScreen;
import com.ixriza.sdk.component.util.notch.InnerNotchStatusBarUtils;

public class InnerAndroidOfficialNotchScreen implements IInnerNotchScreen {
    private static final String TAG = "official_notch";
    /**
     * Per-rotation results, one for each of Surface.ROTATION_0 to ROTATION_3; each is filled
     * lazily by its helper and never cleared, so all of them derive from the first snapshot.
     */
    private Rect rotation0Notch = null;
    private Rect rotation1Notch = null;
    private Rect rotation2Notch = null;
    private Rect rotation3Notch = null;
    /**
     * Snapshot of the cutout's safe insets as read at captureRotation; it stays 0,0,0,0 if no
     * cutout or root insets were available when it was read.
     */
    private Rect safeInsetsRect = null;
    /**
     * Rotation at the moment safeInsetsRect was read; -1 means no snapshot has been taken yet.
     */
    private int captureRotation = -1;
    /**
     * Null means not yet decided; once set, hasNotch returns it without touching the activity
     * again.
     */
    private Boolean cachedHasNotch = null;

    @Override
    public boolean hasNotch(Activity context) {
        if (null != cachedHasNotch) {
            return cachedHasNotch;
        }
        // Early returns for a missing activity, window or decor leave the cache unset, so a later
        // call can still decide.
        if (null == context) {
            return false;
        }
        Window window = context.getWindow();
        if (null == window) {
            return false;
        }
        View decor = window.getDecorView();
        if (null == decor) {
            return false;
        }
        // Only a decor with root insets can report a cutout; a false result here, for example
        // while the view has no insets, is cached like any other.
        cachedHasNotch = hasDisplayCutout((decor));
        return cachedHasNotch;
    }

    @Override
    public int[] getNotchSize(Activity context) {
        final Rect insets = new Rect();
        final int[] defaultRet = new int[]{0, 0, 0, 0};
        if (null == context) {
            return defaultRet;
        }
        Window window = context.getWindow();
        if (null == window) {
            return defaultRet;
        }
        // The snapshot is taken once; after that only the rotation is re-read, so the same insets
        // serve every orientation.
        if (null == safeInsetsRect) {
            readSafeInsets(window.getDecorView(), insets);
            safeInsetsRect = insets;
            captureRotation = DeviceUtil.getScreenRotation(context);
        }
        Rect retRect;
        // Any rotation value other than 90, 180 or 270 takes the ROTATION_0 branch.
        int currentRotation = DeviceUtil.getScreenRotation(context);
        if (currentRotation == Surface.ROTATION_90) {
            if (null == rotation1Notch) {
                rotation1Notch = getRotation1Notch();
            }
            retRect = rotation1Notch;
        } else if (currentRotation == Surface.ROTATION_180) {
            if (null == rotation2Notch) {
                rotation2Notch = getRotation2Notch();
            }
            retRect = rotation2Notch;
        } else if (currentRotation == Surface.ROTATION_270) {
            if (null == rotation3Notch) {
                rotation3Notch = getRotation3Notch();
            }
            retRect = rotation3Notch;
        } else {
            if (null == rotation0Notch) {
                rotation0Notch = getRotation0Notch();
            }
            retRect = rotation0Notch;
        }
        // A fresh array is built on each call, so callers may keep or modify it without affecting
        // the cached Rects.
        defaultRet[0] = retRect.left;
        defaultRet[1] = retRect.top;
        defaultRet[2] = retRect.right;
        defaultRet[3] = retRect.bottom;
        return defaultRet;
    }

    /**
     * Rotates the snapshot back into the natural orientation by permuting its four sides; when it
     * was captured at ROTATION_0, the snapshot object itself is returned, so this cache and
     * safeInsetsRect share one Rect.
     */
    private Rect getRotation0Notch() {
        Rect ret = safeInsetsRect;
        if (captureRotation == Surface.ROTATION_90) {
            ret = new Rect(safeInsetsRect.bottom, safeInsetsRect.left, safeInsetsRect.top, safeInsetsRect.right);
        } else if (captureRotation == Surface.ROTATION_180) {
            ret = new Rect(safeInsetsRect.right, safeInsetsRect.bottom, safeInsetsRect.left, safeInsetsRect.top);
        } else if (captureRotation == Surface.ROTATION_270) {
            ret = new Rect(safeInsetsRect.top, safeInsetsRect.right, safeInsetsRect.bottom, safeInsetsRect.left);
        }
        return ret;
    }

    /**
     * Example: captured at ROTATION_0 with a top inset of 80, that is (0, 80, 0, 0), it becomes
     * Rect(top, right, bottom, left) = (80, 0, 0, 0), so the inset is reported on the left.
     */
    private Rect getRotation1Notch() {
        Rect ret = safeInsetsRect;
        if (captureRotation == Surface.ROTATION_0) {
            ret = new Rect(safeInsetsRect.top, safeInsetsRect.right, safeInsetsRect.bottom, safeInsetsRect.left);
        } else if (captureRotation == Surface.ROTATION_180) {
            ret = new Rect(safeInsetsRect.bottom, safeInsetsRect.left, safeInsetsRect.top, safeInsetsRect.right);
        } else if (captureRotation == Surface.ROTATION_270) {
            ret = new Rect(safeInsetsRect.right, safeInsetsRect.bottom, safeInsetsRect.left, safeInsetsRect.top);
        }
        return ret;
    }

    /**
     * Half a turn from the capture rotation: the ROTATION_0 example (0, 80, 0, 0) becomes
     * Rect(right, bottom, left, top) = (0, 0, 0, 80), moving the inset to the bottom.
     */
    private Rect getRotation2Notch() {
        Rect ret = safeInsetsRect;
        if (captureRotation == Surface.ROTATION_0) {
            ret = new Rect(safeInsetsRect.right, safeInsetsRect.bottom, safeInsetsRect.left, safeInsetsRect.top);
        } else if (captureRotation == Surface.ROTATION_90) {
            ret = new Rect(safeInsetsRect.top, safeInsetsRect.right, safeInsetsRect.bottom, safeInsetsRect.left);
        } else if (captureRotation == Surface.ROTATION_270) {
            ret = new Rect(safeInsetsRect.bottom, safeInsetsRect.left, safeInsetsRect.top, safeInsetsRect.right);
        }
        return ret;
    }

    /**
     * The ROTATION_0 example (0, 80, 0, 0) becomes Rect(bottom, left, top, right) = (0, 0, 80, 0),
     * an inset on the right.
     */
    private Rect getRotation3Notch() {
        Rect ret = safeInsetsRect;
        if (captureRotation == Surface.ROTATION_0) {
            ret = new Rect(safeInsetsRect.bottom, safeInsetsRect.left, safeInsetsRect.top, safeInsetsRect.right);
        } else if (captureRotation == Surface.ROTATION_90) {
            ret = new Rect(safeInsetsRect.right, safeInsetsRect.bottom, safeInsetsRect.left, safeInsetsRect.top);
        } else if (captureRotation == Surface.ROTATION_180) {
            ret = new Rect(safeInsetsRect.top, safeInsetsRect.right, safeInsetsRect.bottom, safeInsetsRect.left);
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
        Window window = context.getWindow();
        if (null == window) {
            return false;
        }
        WindowManager.LayoutParams attrs = window.getAttributes();
        // True only when the window's cutout mode equals the value that setAdaptiveNotchConfig
        // writes.
        return attrs.layoutInDisplayCutoutMode == 1;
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
        // Changing the field alone does not reach the window; setAttributes below pushes the
        // modified params back.
        attrs.layoutInDisplayCutoutMode = 1;
        window.setAttributes(attrs);
        return true;
    }

    /**
     * Any non-null cutout in the root insets counts as a notch, whatever its size; null insets
     * give false.
     */
    @TargetApi(28)
    private static boolean hasDisplayCutout(View decor) {
        boolean ret = false;
        WindowInsets windowInsets = decor.getRootWindowInsets();
        if (null != windowInsets) {
            DisplayCutout cutout = windowInsets.getDisplayCutout();
            ret = null != cutout;
        }
        return ret;
    }

    /**
     * Copies the cutout's safe insets into dst; with a null decor, null insets or no cutout, dst
     * is left untouched, so the caller's zeroed Rect stays empty. TargetApi only silences lint and
     * adds no runtime version check.
     */
    @TargetApi(28)
    private static void readSafeInsets(View decor, Rect dst) {
        if (null == decor) {
            return;
        }
        WindowInsets windowInsets = decor.getRootWindowInsets();
        if (null == windowInsets) {
            return;
        }
        DisplayCutout cutout = windowInsets.getDisplayCutout();
        if (null != cutout) {
            dst.set(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
        }
    }
}
