/*
 * Resizes the first child of an activity's content frame so it stays above the soft keyboard, and
 * reapplies immersive system-UI flags once the keyboard is judged closed. attach creates an
 * instance, and the global layout listener registered in the constructor keeps it reachable. On
 * every layout pass the listener measures the visible height. Only when that height differs from
 * the previous pass does it rewrite the child's layout height and request layout. Navigation-bar
 * presence is worked out once and cached. The status bar height is fetched lazily, and only when a
 * navigation bar exists and notch checking was requested; otherwise it stays -1.
 */
package com.ixriza.sdk.social.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.ixriza.sdk.component.util.notch.InnerNotchScreenUtil;

import java.lang.reflect.Method;

public class LayoutAdjuster {

    private View contentView;
    private int rootHeight;
    private Activity activity;
    private boolean enabled = true;
    /**
     * -1 marks "not fetched yet" and is what the layout listener tests for before fetching.
     */
    private int statusBarHeight = -1;
    private FrameLayout.LayoutParams contentLayoutParams;
    /**
     * Starts at 0, so the first layout pass with a non-zero visible height always adjusts the
     * layout.
     */
    private int lastVisibleHeight;
    /**
     * Null means not yet computed; once computed, the value is kept for the life of the instance.
     */
    private Boolean hasNavigationBar;
    private boolean immersive;

    private LayoutAdjuster(Activity activity, boolean checkNotch, boolean immerse) {
        this.activity = activity;
        this.immersive = immerse;

        FrameLayout content = activity.findViewById(android.R.id.content);
        // Requires the content frame to already have a child, so attach must be called after
        // setContentView.
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (statusBarHeight == -1 && hasNavigationBar(activity) && checkNotch) {
                    statusBarHeight = InnerNotchScreenUtil.getStatusBarHeight(activity);
                }
                adjustLayout(hasNavigationBar(activity));
            }
        });
        // The same LayoutParams object is mutated in adjustLayout and applied through
        // requestLayout.
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    public static void attach(Activity activity, boolean checkNnotch, boolean immerse) {
        new LayoutAdjuster(activity, checkNnotch, immerse);
    }

    /**
     * curiosity carries the cached navigation-bar result, and it picks between the content-view
     * and root-view measurements.
     */
    private void adjustLayout(boolean curiosity) {

        int currentVisibleHeight = getVisibleHeight(curiosity);
        if (currentVisibleHeight != lastVisibleHeight) {
            int availableHeight = (curiosity) ? contentView.getHeight() : contentView.getRootView().getHeight();

            // Below KitKat, without a navigation bar, the status bar offset (the visible frame's
            // top) is subtracted from the root height.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && !curiosity) {
                Rect statusBarRect = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(statusBarRect);
                availableHeight -= statusBarRect.top;
            }

            int heightDiff = availableHeight - currentVisibleHeight;
            // A hidden area larger than a quarter of the available height is treated as an open
            // keyboard. Example: with available 2000 and visible 1200, diff is 800, which is more
            // than 500, so the height becomes 1200 (plus statusBarHeight on KitKat and later with
            // a navigation bar). With visible 1900, diff is 100, so the keyboard counts as closed.
            if (heightDiff > (availableHeight / 4)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && curiosity) {
                    contentLayoutParams.height = availableHeight - heightDiff + statusBarHeight;
                } else {
                    contentLayoutParams.height = availableHeight - heightDiff;
                }
            } else {
                if (curiosity) {
                    contentLayoutParams.height = statusBarHeight + currentVisibleHeight;
                } else {
                    contentLayoutParams.height = availableHeight;
                }
                // Immersive flags are reapplied only in the keyboard-closed branch, since the
                // system may drop them while the keyboard is shown.
                setImmersive();
            }
            contentView.requestLayout();
            // Recording the height makes the next layout pass a no-op unless the visible area
            // changes again.
            lastVisibleHeight = currentVisibleHeight;
        }
    }

    private int getVisibleHeight(boolean curiosity) {
        if (curiosity) {
            Rect rect = new Rect();
            contentView.getWindowVisibleDisplayFrame(rect);
            // If the visible frame starts at or below the status bar, its own height is used.
            // Otherwise the height is measured from statusBarHeight. Example: top 0, bottom 1200
            // and statusBarHeight 80 give 1120.
            if (rect.top >= statusBarHeight) {
                return rect.bottom - rect.top;
            } else {
                return (rect.bottom - statusBarHeight);
            }
        } else {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int topFix = rect.top;

            Rect decorWindowRect = new Rect();
            contentView.getWindowVisibleDisplayFrame(decorWindowRect);
            // From KitKat on, the decor frame's top offset is added back to the content view's
            // frame height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return decorWindowRect.bottom - decorWindowRect.top + topFix;
            } else {
                return decorWindowRect.bottom - decorWindowRect.top;
            }
        }
    }

    private boolean hasNavigationBar(Activity activity) {
        if (hasNavigationBar == null) {
            Resources resources = activity.getResources();
            // Reads the framework's own navigation-bar boolean resource. A lookup that returns 0
            // leaves the value null for the steps below.
            int resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");

            if (resourceId > 0) {
                hasNavigationBar = resources.getBoolean(resourceId);
            }
            // the emulator property overrides the resource value
            try {
                Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method m = systemPropertiesClass.getMethod("get", String.class);
                String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
                if ("1".equals(navBarOverride)) {
                    hasNavigationBar = false;
                } else if ("0".equals(navBarOverride)) {
                    hasNavigationBar = true;
                }
            } catch (Exception e) {

            }
            // Defaults to false when neither the resource nor the property decided it, so the
            // unboxing on return cannot meet null.
            hasNavigationBar = (hasNavigationBar == null) ? false : hasNavigationBar;
        }
        return hasNavigationBar;
    }

    private void restoreSystemUi() {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }


    /**
     * Below API 19 a single flag value is set. From 19 on, the immersive field chooses between two
     * flag sets.
     */
    private void setImmersive() {
        if (Build.VERSION.SDK_INT < 19) {
            activity.getWindow().getDecorView().setSystemUiVisibility(8);
        } else {
            // hide system bars in sticky immersive mode
            activity.getWindow().getDecorView().setSystemUiVisibility(immersive ? 6022 : 5894);
        }
    }
}
