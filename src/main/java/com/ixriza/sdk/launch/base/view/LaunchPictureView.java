/*
 * A frame view that holds an inflated splash layout.
 */
package com.ixriza.sdk.launch.base.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * The picture splash: the given layout, filling the screen.
 */
public class LaunchPictureView extends FrameLayout {

    public LaunchPictureView(Activity activity, int layoutResId) {
        super(activity);
        // attachToRoot true adds the layout's views as children of this frame.
        LayoutInflater.from(activity).inflate(layoutResId, this, true);
    }
}
