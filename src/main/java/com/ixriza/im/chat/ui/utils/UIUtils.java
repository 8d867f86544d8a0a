package com.ixriza.im.chat.ui.utils;

import android.os.Looper;

import com.ixriza.im.chat.UIKit;
import com.ixriza.im.client.remote.ChatManager;

public class UIUtils {

    public static String getString(int resId) {
        return ChatManager.getgContext().getString(resId);
    }

    /** Runs the task on the main thread: at once when already there. */
    public static void postTaskSafely(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            UIKit.getMainHandler().post(task);
        }
    }
}
