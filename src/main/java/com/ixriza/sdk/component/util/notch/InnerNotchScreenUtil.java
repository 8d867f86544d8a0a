/*
 * Static entry points that bundle InnerNotchScreenManager results into an InnerNotchProperty:
 * whether there is a notch, the safe-inset Rect, the screen rotation and the status bar height.
 * notchScreen delivers the property asynchronously once the window's decor view is attached, and
 * getNotchProperty builds it right away. Errors for a missing activity or window reach the
 * listener through onNotchError.
 */
package com.ixriza.sdk.component.util.notch;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.component.util.notch.callback.InnerOnNotchScreenListener;
import com.ixriza.sdk.component.util.notch.model.InnerNotchProperty;

public class InnerNotchScreenUtil {
    /**
     * Error code passed to onNotchError when the activity or its window is null.
     */
    public static final int ERROR_NO_CONTEXT = 100;

    /**
     * Work waits for an attach event of the decor view, so it happens only if the view is attached
     * after this call. The attach listener is never removed, so each later attach builds and
     * delivers a fresh property. With a null listener nothing is reported, not even errors.
     */
    public static void notchScreen(final Activity activity, final InnerOnNotchScreenListener listener) {
        if (activity == null) {
            notifyNotchError(listener, ERROR_NO_CONTEXT, "activity is null");
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            notifyNotchError(listener, ERROR_NO_CONTEXT, "window is null");
            return;
        }
        window.getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    InnerNotchProperty property = new InnerNotchProperty();
                    InnerNotchScreenManager instance = InnerNotchScreenManager.getInstance();
                    property.setNotchScreen(instance.hasNotch(activity));
                    property.setSafeInsetRect(instance.getSafeInsetRect(activity));
                    property.setScreenRotation(DeviceUtil.getScreenRotation(activity));
                    property.setStatusBarHeight(InnerNotchStatusBarUtils.getStatusBarHeight(activity));
                    listener.onNotchComplete(property);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    /**
     * Same data as the asynchronous path, built immediately on the caller's thread; a null
     * activity returns null instead of reporting an error.
     */
    public static InnerNotchProperty getNotchProperty(Activity activity) {
        if (activity == null) {
            return null;
        }
        InnerNotchProperty property = new InnerNotchProperty();
        InnerNotchScreenManager instance = InnerNotchScreenManager.getInstance();
        property.setNotchScreen(instance.hasNotch(activity));
        property.setSafeInsetRect(instance.getSafeInsetRect(activity));
        property.setScreenRotation(DeviceUtil.getScreenRotation(activity));
        property.setStatusBarHeight(InnerNotchStatusBarUtils.getStatusBarHeight(activity));
        return property;
    }

    /**
     * Reads the manager's process-wide cached notch flag; a null activity gives false.
     */
    public static boolean isNotchScreen(Activity activity) {
        if (activity == null) {
            return false;
        }
        return InnerNotchScreenManager.getInstance().hasNotch(activity);
    }

    public static int getStatusBarHeight(Activity activity){
        return InnerNotchStatusBarUtils.getStatusBarHeight(activity);
    }

    private static void notifyNotchError(InnerOnNotchScreenListener listener, int error, String errorMsg) {
        if (listener != null) {
            listener.onNotchError(error, errorMsg);
        }
    }
}
