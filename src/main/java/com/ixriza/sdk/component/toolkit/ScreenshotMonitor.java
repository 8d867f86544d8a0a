/*
 * Detects screenshots by watching MediaStore image changes on the internal and external content
 * URIs. Each change notification runs on a dedicated HandlerThread and queries the newest image by
 * date_added. The path goes to the listener when its lowercased form contains a screenshot keyword
 * and differs from the last matched path. One lazily created singleton holds the context,
 * observers, thread and listener from start until stop.
 */
package com.ixriza.sdk.component.toolkit;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.ixriza.sdk.component.toolkit.callback.ScreenshotListener;

class ScreenshotMonitor {

    /**
     * Matched as substrings of the lowercased path, so ".../Screenshots/Screenshot_1.png" matches
     * "screenshot".
     */
    private static final String[] SCREENSHOT_KEYWORDS = {"screenshot", "screen_shot",
            "screen-shot", "screen shot", "screencapture", "screen_capture", "screen-capture",
            "screen capture", "screencap", "screen_cap", "screen-cap", "screen cap"};

    private Context context;

    private ContentObserver internalObserver;

    private ContentObserver externalObserver;

    /**
     * DATA supplies the path tested for keywords; DATE_TAKEN only appears in the log message.
     */
    private static final String[] MEDIA_COLUMNS = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN};

    /**
     * The last path that matched. A repeat notification for the same image is ignored instead of
     * being reported again.
     */
    private String lastPath;

    private ScreenshotListener listener;

    private HandlerThread handlerThread;

    private Handler handler;

    private static volatile ScreenshotMonitor instance;

    private ScreenshotMonitor() {
    }

    private void queryLatestScreenshot(Uri uri) {
        Cursor cursor = null;
        try {
            // From Android O, sorting and the limit go in a query-args Bundle; older versions
            // append "limit 1" to the sort-order string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Bundle queryArgs = new Bundle();
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS,
                        new String[]{"date_added"});
                queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION,
                        ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
                cursor = context.getContentResolver().query(uri, MEDIA_COLUMNS, queryArgs, null);
            } else {
                cursor = context.getContentResolver().query(
                        uri,
                        MEDIA_COLUMNS,
                        null,
                        null,
                        "date_added desc limit 1"
                );
            }
            if (cursor == null) {
                return;
            }
            // Only the newest row is inspected; an empty result reports nothing.
            if (cursor.moveToFirst()) {
                int dataIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                int dateIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                String imagePath = cursor.getString(dataIdx);
                long dateTaken = cursor.getLong(dateIdx);
                notifyIfScreenshot(imagePath, dateTaken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private boolean isScreenshot(String path, long dateTaken) {
        path = path.toLowerCase();
        for (String string : SCREENSHOT_KEYWORDS) {
            // Several onChange calls for one image would otherwise report it several times; only a
            // change of path counts as a new screenshot.
            if (path.contains(string) && !TextUtils.equals(path, lastPath)) {
                lastPath = path;
                return true;
            }
        }
        return false;
    }

    /**
     * Double-checked locking; the volatile field makes other threads see a fully built instance.
     */
    static ScreenshotMonitor getInstance() {
        if (instance == null) {
            synchronized (ScreenshotMonitor.class) {
                if (instance == null) {
                    instance = new ScreenshotMonitor();
                }
            }
        }
        return instance;
    }

    private void notifyIfScreenshot(String imagePath, long dateTaken) {
        String msg;
        if (isScreenshot(imagePath, dateTaken) && listener != null) {
            listener.doScreenshot(imagePath);
            msg = imagePath + " " + dateTaken;
        } else {
            msg = "Not screenshot event";
        }
        Log.d("Screenshot", msg);
    }

    void stop() {
        try {
            // Quitting the looper drops pending change messages. Any exception, such as calling
            // stop before start, is printed and swallowed.
            handlerThread.quit();
            listener = null;
            context.getContentResolver().unregisterContentObserver(internalObserver);
            context.getContentResolver().unregisterContentObserver(externalObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void start(Context context, ScreenshotListener listener) {
        // The application context keeps the long-lived singleton from holding an Activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
        handlerThread = new HandlerThread("Screenshot_Observer");
        handlerThread.start();
        // Both observers post onChange to this handler, so media queries run off the main thread.
        handler = new Handler(handlerThread.getLooper());
        internalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, handler);
        externalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler);
        // 动态注册监听
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                false,
                internalObserver
        );
        // With notifyForDescendants false, onChange fires for changes to this URI or its
        // ancestors, not for item URIs beneath it.
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                false,
                externalObserver
        );
    }

    /**
     * Ties one content URI to its observer, so onChange knows which collection to query again.
     */
    private class MediaObserver extends ContentObserver {

        private Uri uri;

        MediaObserver(Uri uri, Handler handler) {
            super(handler);
            this.uri = uri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            queryLatestScreenshot(uri);
        }
    }

}
