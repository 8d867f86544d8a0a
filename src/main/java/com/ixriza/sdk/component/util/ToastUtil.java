/*
 * Shows toast messages from any thread by sending them to the main looper when needed. All calls
 * share one static Toast, built from the application context, whose text and duration are replaced
 * on each later call. Null contexts are ignored at every entry point.
 */
package com.ixriza.sdk.component.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Created on the first display and reused afterwards.
     */
    private static Toast toast;
    /**
     * Bound to the main looper when the class loads, so posted runnables always run on the UI
     * thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void showToastShort(final Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(final Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * The string is resolved on the calling thread before dispatch.
     */
    public static void showToastShort(final Context context, int resId) {
        if (context == null) return;
        String msg = context.getResources().getString(resId);
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(final Context context, int resId) {
        if (context == null) return;
        String msg = context.getResources().getString(resId);
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * If the caller is already on the main thread the toast shows at once; otherwise it is posted
     * and shows later, in posting order.
     */
    public static void showToast(final Context context, final String msg, final int duration) {
        if (context == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToastNow(context, msg, duration);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showToastNow(context, msg, duration);
                }
            });
        }
    }


    /**
     * Always runs on the main thread. The application context keeps the shared toast from holding
     * onto an activity, and any failure is only printed.
     */
    private static void showToastNow(Context ctx, String msg, int duration) {
        if (ctx == null) return;
        try {
            if (toast == null) {
                toast = Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_LONG);
            } else {
                toast.setText(msg);
                toast.setDuration(duration);
            }
            toast.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
