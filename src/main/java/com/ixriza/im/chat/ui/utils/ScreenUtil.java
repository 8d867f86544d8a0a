/*
 * Static helpers that read display size, density, orientation and navigation bar height, and that
 * switch the system navigation bar between shown and immersive hidden. Each method reads the given
 * Context or Activity when it is called, and nothing is cached.
 */
package com.ixriza.im.chat.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

/** Screen facts for the chat layout. */
public class ScreenUtil {

    public static boolean isLandscape(Context context) {
        // A null context falls back to the client's context; if that is null too, the answer is
        // false (not landscape).
        Context c = context != null ? context : com.ixriza.im.client.remote.ChatManager.getgContext();
        return c != null && c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Density relative to a 360 dp wide screen. */
    public static float getDeviceScale(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Uses the shorter side so the result does not change on rotation. Example: a 1080x2340
        // screen at density 3 gives 1080 / (360 * 3) = 1.0.
        return Math.min(dm.widthPixels, dm.heightPixels) / (360f * dm.density);
    }

    /** Widest a message may be in landscape: half of the chat pane (three fifths of 75% of the screen). */
    public static int getLandscapeConversationWidth(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Example: a screen 2400 px wide gives 2400 * 0.75 / 5 * 3 / 2 = 540 px, and the cast
        // drops any fraction.
        return (int) (width * 0.75 / 5 * 3 / 2);
    }

    public static int getScreenWidth(Activity activity) {
        if (activity == null) {
            // With no activity, the system resources' display metrics are used instead.
            return Resources.getSystem().getDisplayMetrics().widthPixels;
        }
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /** The navigation bar's height when the system shows one, else 0. */
    public static int getNavigationBarHeightIfRoom(Context context) {
        Resources res = context.getResources();
        int show = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // Only a flag that exists and reads false means there is no bar; when the flag is missing,
        // the height is still looked up.
        if (show > 0 && !res.getBoolean(show)) {
            return 0;
        }
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static void showNavigation(Activity activity) {
        if (activity != null) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public static void hideNavigation(Activity activity) {
        if (activity != null) {
            // In sticky immersive mode, a swipe shows the bars for a moment without clearing these
            // flags.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}
