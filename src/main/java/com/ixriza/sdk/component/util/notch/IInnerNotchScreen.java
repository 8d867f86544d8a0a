/*
 * Declares the notch queries each device-specific implementation answers, so callers can detect,
 * measure and opt into notch layout without knowing the device. Size arrays differ in length by
 * implementation, so callers must know which shape they got.
 */
package com.ixriza.sdk.component.util.notch;

import android.app.Activity;
import android.content.Context;

/**
 * One vendor's way of detecting and measuring a notch; InnerNotchScreenManager picks one at start.
 */
public interface IInnerNotchScreen {

    boolean hasNotch(Activity activity);

    /**
     * Sizes in pixels: {width, height} for vendor impls, {left, top, right, bottom} for the
     * official API 28 impl.
     */
    int[] getNotchSize(Activity activity);

    int getStatusBarHeight(Context context);

    /**
     * Whether this activity already lays its content out into the notch area.
     */
    boolean hasAdaptiveNotchConfig(Activity activity);

    /**
     * Lets this activity lay its content out into the notch area; false when that is not possible.
     */
    boolean setAdaptiveNotchConfig(Activity activity);
}
