/*
 * Exposes device, carrier, language, notch and screenshot features as static calls. Each method
 * forwards directly to one helper, so that helper decides null handling and default values.
 * Screenshot monitoring goes through a single shared ScreenshotMonitor, so enable and disable act
 * on the same instance.
 */
package com.ixriza.sdk.component.toolkit;

import android.app.Activity;
import android.content.Context;

import com.ixriza.sdk.component.toolkit.callback.ScreenshotListener;
import com.ixriza.sdk.component.toolkit.notch.callback.OnNotchScreenListener;
import com.ixriza.sdk.component.toolkit.notch.model.NotchProperty;

public class OMTToolKit {

    /**
     * Should follow enableScreenshotMonitor. It quits the monitor's handler thread, drops the
     * listener and unregisters both media observers.
     */
    public static void disableScreenshotMonitor() {
        ScreenshotMonitor.getInstance().stop();
    }

    /**
     * Calling this again without disabling first starts a new thread and new observers on the same
     * singleton, which replaces its references to the earlier ones.
     */
    public static void enableScreenshotMonitor(Context context, ScreenshotListener listener) {
        ScreenshotMonitor.getInstance().start(context, listener);
    }

    public static double getAvailableMemory(Context context) {
        return DeviceInfo.getAvailableMemory(context);
    }

    public static String getCarrier(Context context) {
        return CarrierInfo.getCarrier(context);
    }

    public static String getCarrierName(Context context) {
        return CarrierInfo.getCarrierName(context);
    }

    public static String getDeviceLanguage() {
        return LanguageInfo.getDeviceLanguage();
    }

    public static String getDeviceModel() {
        return DeviceInfo.getDeviceModel();
    }

    public static NotchProperty getNotchProperty(Activity activity) {
        return NotchHelper.getNotchProperty(activity);
    }

    public static String getOs() {
        return DeviceInfo.getOs();
    }

    public static String getOsVersion() {
        return DeviceInfo.getOsVersion();
    }

    public static int getStatusBarHeight(Activity activity) {
        return NotchHelper.getStatusBarHeight(activity);
    }

    public static double getTotalMemory(Context context) {
        return DeviceInfo.getTotalMemory(context);
    }

    public static double getUsedMemory(Context context) {
        return DeviceInfo.getUsedMemory(context);
    }

    /**
     * packageName picks the store app to open. The page shown is always the calling app's own,
     * taken from context.getPackageName(), so context must not be null here.
     */
    public static void goToGooglePlay(Context context, String packageName) {
        DeviceInfo.openInMarket(context, context.getPackageName(), packageName);
    }

    public static boolean isNotchScreen(Activity activity) {
        return NotchHelper.isNotchScreen(activity);
    }

    public static void notchScreen(Activity activity, OnNotchScreenListener listener) {
        NotchHelper.observeNotch(activity, listener);
    }
}
