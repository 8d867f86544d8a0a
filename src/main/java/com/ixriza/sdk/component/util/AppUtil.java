/*
 * Static helpers for this app's package facts, locale, keyboard and store links, plus one shared
 * list of live activities. Activities are registered and dropped one at a time, closeAllActivities
 * finishes every registered one, and exit relies on that before it kills the process. Every access
 * to the list goes through the class lock, so callers on different threads see one consistent
 * list.
 */
package com.ixriza.sdk.component.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * App-level helpers, and the list of live activities that CrashHandler keeps.
 */
public class AppUtil {

    /**
     * Holds strong references until removeActivity or closeAllActivities drops them; null and
     * duplicate entries are refused on add.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static synchronized void closeAllActivities() {
        // Loops over a copy, because a finish() that calls back into removeActivity on this thread
        // would otherwise change the list mid-iteration; the lock is reentrant, so that call would
        // not block.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clears entries that were already finishing too, so the list always ends empty.
        activities.clear();
    }

    /**
     * Ends the app's process.
     */
    public static void exit() {
        // Registered activities are finished before the kill, so none are left in the list when
        // the process ends.
        closeAllActivities();
        Process.killProcess(Process.myPid());
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The versionName, or "" when it can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName can be null when the manifest sets none; it becomes "" to match the
            // failure path.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static int getAppIcon(Context context) {
        return context.getApplicationInfo().icon;
    }

    public static Intent getLaunchIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    public static void updateLanguage(Context context, Locale locale) {
        if (context == null || locale == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Changes the shared Resources configuration in place, so later lookups through these
        // Resources use the new locale.
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static void closeInputMethod(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the store link in the Play Store app when it is installed, else in any viewer.
     */
    public static void goToGooglePlayByLink(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The intent is pinned to the store app only when that package exists; otherwise any app
        // that handles the link may open it.
        if (isPackageInstalled(activity, "com.android.vending")) {
            intent.setPackage("com.android.vending");
        }
        // NEW_TASK lets the link open in its own task instead of on top of the game's activity
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Only NameNotFoundException means absent; any other exception is not caught here and
            // reaches the caller.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
