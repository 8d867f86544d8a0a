/*
 * Chooses between a video and a picture splash by checking for a raw resource, and records the
 * choice in a static flag. dismissSplash reads that flag, so it acts on the splash that the last
 * showLaunch started.
 */
package com.ixriza.sdk.launch;

import android.app.Activity;

import com.ixriza.sdk.launch.base.LaunchPictureOverManager;
import com.ixriza.sdk.launch.base.LaunchVideoPayOverManager;
import com.ixriza.sdk.launch.base.OnLaunchAnimationListener;

/**
 * Shows the launch splash over the game's first screen: the video raw/ixriza_launch_video when the
 * app ships one, else the picture layout ixriza_launch_picture.
 */
public class IxriZaLaunchManager {

    private static final String LAUNCH_VIDEO = "ixriza_launch_video";

    private static boolean showingVideo;

    /**
     * @param showDelay the picture ends by itself after 3 s; else it stays until dismissSplash
     */
    public static void showLaunch(Activity activity, boolean showDelay, OnLaunchAnimationListener listener) {
        // getIdentifier returns 0 when the app has no raw resource of that name.
        int videoResId = activity.getResources().getIdentifier(LAUNCH_VIDEO, "raw", activity.getPackageName());
        showingVideo = videoResId != 0;
        if (showingVideo) {
            LaunchVideoPayOverManager.getInstance().showSplash(activity, videoResId, listener);
        } else {
            LaunchPictureOverManager.getInstance().showSplash(activity, R.layout.ixriza_launch_picture, showDelay, listener);
        }
    }

    /**
     * Takes the picture splash away and tells its listener; a video ends by itself.
     */
    public static void dismissSplash() {
        // Before any showLaunch the flag is false, so this call goes to the picture manager.
        if (!showingVideo) {
            LaunchPictureOverManager.getInstance().dismissSplash();
        }
    }
}
