/*
 * Installs one shared instance as both the process-wide default uncaught-exception handler and an
 * activity lifecycle listener, and `init` must run for either role to take effect. When a crash
 * reaches it, it logs the throwable with the milliseconds elapsed since class load, closes the
 * activities `AppUtil` tracks, passes the crash to the handler that was default before, and exits.
 * The lifecycle side adds and removes activities in `AppUtil`'s list. On create it may also
 * restart the app from its launcher activity when `IxriZaCore` has no application, or has no game
 * activity while a `BaseActivity` is created.
 */
package com.ixriza.sdk.entry.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.widget.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler, Application.ActivityLifecycleCallbacks {

    /**
     * Filled by the static block when the class loads, which happens before `init` can replace the
     * default. So it holds the earlier handler, never this one.
     */
    private static Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;
    private static CrashHandler crashHandler = new CrashHandler();
    /**
     * Set at class load and reported as "duration": loaded at 1000 and crashing at 6000 gives
     * "5000".
     */
    private static long startTime = System.currentTimeMillis();

    static {
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    private CrashHandler() {
    }

    public static void init(Application application) {

        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        application.registerActivityLifecycleCallbacks(crashHandler);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // If logging itself throws, the logging failure is sent to the earlier handler on the
        // current thread, and the finally block still forwards the original crash.
        try {
            Map<String,String> properties = new HashMap<>(3);
            properties.put("duration", String.valueOf(System.currentTimeMillis() - startTime));
            IxriZaLogger.logError(ex, properties);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            defaultUncaughtExceptionHandler.uncaughtException(Thread.currentThread(), throwable);
        } finally {
            // Activities are closed before delegating, and `exit` runs last so the earlier handler
            // sees the crash before the process ends.
            AppUtil.closeAllActivities();
            defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
            AppUtil.exit();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        AppUtil.addActivity(activity);
        LogUtil.d("onActivityCreated: " + activity.getClass().getName());
        LogUtil.d("onActivityCreated: " + activity.getComponentName());
        LogUtil.d("onActivityCreated: " + IxriZaCore.getApplication());
        LogUtil.d("onActivityCreated: " + IxriZaCore.getGameActivity());

        // Example: the game's `BaseActivity` is recreated after process death with no game
        // activity set, so the app is sent back through its launcher entry. A missing application
        // triggers the same restart for any activity.
        if (IxriZaCore.getApplication() == null
                || (IxriZaCore.getGameActivity() == null && (activity instanceof BaseActivity))) {
            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            if (launchIntent != null) {
                ComponentName componentName = launchIntent.getComponent();
                LogUtil.d("onActivityCreated: " + componentName);
                // Skips the restart when the created activity is itself the launcher activity,
                // which would otherwise relaunch in a loop. NEW_TASK with CLEAR_TASK drops the
                // existing task so the launcher starts clean.
                if (componentName == null
                        || !TextUtils.equals(componentName.getClassName(), activity.getComponentName().getClassName())) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(launchIntent);
                    activity.finish();
                }
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Mirrors `addActivity` in `onActivityCreated` so the list only holds live activities.
        AppUtil.removeActivity(activity);
    }
}
