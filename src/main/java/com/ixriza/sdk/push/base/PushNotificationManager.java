/*
 * Builds and posts the system notification for a received push, skipping silent pushes. The small
 * icon is a drawable named pw_notification if present, else the app icon. The large icon is the
 * push image if it loads, else the app icon. The tap target is the first declared activity whose
 * meta-data has a pushHandler string, else the launch intent. The serialized PushInfo is attached
 * under KEY_PUSH_INFO, which PushManager.checkPushMessage reads back.
 */
package com.ixriza.sdk.push.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.ixriza.sdk.component.imageloader.IxriZaImageLoader;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.ImageUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.push.base.model.PushInfo;
import com.ixriza.sdk.push.base.model.ReceivedPushData;

public class PushNotificationManager {
    /**
     * The extra name is shared with PushManager, so both sides must use this same field.
     */
    public static String KEY_PUSH_INFO = "key_push_info";

    private static String DEFAULT_PW_IMAGE_NAME = "pw_notification";

    /**
     * Nothing is posted when createNotification returns null. A non-null result implies a non-null
     * context, which the next lines rely on.
     */
    public static void notify(ReceivedPushData receivedPushData) {
        Notification notification = createNotification(receivedPushData);
        if (notification == null) {
            return;
        }

        Context context = IxriZaCore.getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        // The same channel id is created on every notify, because the platform accepts re-creating
        // an existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID_STRING = context.getString(R.string.sdk_push_notification_channel_id);
            String CHANNEL_NAME_STRING = context.getString(R.string.sdk_push_notification_channel_name);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_STRING, CHANNEL_NAME_STRING, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // A later push with the same notify id replaces this notification. The id is also the
        // PendingIntent request code.
        notificationManager.notify(receivedPushData.getNotifyId(), notification);
    }

    /**
     * 是否是静音推送
     */
    private static boolean isSilentPush(ReceivedPushData receivedPushData) {
        String u = receivedPushData.getU();
        // Both substrings must appear somewhere in u. A null u counts as not silent.
        if (u == null || !u.contains("aps") || !u.contains("jingmo")) {
            return false;
        }

        return true;
    }

    private static Notification createNotification(ReceivedPushData receivedPushData) {
        Context context = IxriZaCore.getApplicationContext();
        if (receivedPushData == null || context == null) {
            return null;
        }

        boolean isSilentPush = isSilentPush(receivedPushData);
        if (isSilentPush) {
            return null;
        }

        String CHANNEL_ID_STRING = context.getString(R.string.sdk_push_notification_channel_id);

        PushInfo pushInfo = receivedPushData.getPushInfo();
        String message = receivedPushData.getTitle();
        String packageName = context.getPackageName();
        String appName = AppUtil.getAppName(context);
        int appIcon = AppUtil.getAppIcon(context);
        int smallIconForNotify = ImageUtil.getDrawableResId(context, DEFAULT_PW_IMAGE_NAME);
        // A result of zero or less means the named drawable was not found, so the app icon is
        // used.
        int smallIconId = smallIconForNotify <= 0 ? appIcon : smallIconForNotify;

        Bitmap largeIcon = null;
        if (pushInfo != null && !StringUtil.isEmpty(pushInfo.getPushImage())) {
            try {
                // The result is cast to Bitmap. Any failure, including a wrong result type, is
                // logged and falls back to the app icon below.
                largeIcon = (Bitmap) IxriZaImageLoader.getInstance(context).downloadWithSync(2, context, pushInfo.getPushImage());
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }

        if (largeIcon == null) {
            largeIcon = BitmapFactory.decodeResource(context.getResources(), appIcon);
        }

        Intent pushIntent = null;
        try {
            // Activities are scanned in the order PackageManager returns them, and the first with
            // a pushHandler meta-data string wins. If Class.forName fails, the catch leaves
            // pushIntent null and the launch intent is used.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            ActivityInfo[] activityInfos = packageInfo.activities;
            if (activityInfos != null) {
                for (ActivityInfo info : activityInfos) {
                    if (info.metaData != null) {
                        if (info.metaData.getString("pushHandler") != null) {
                            pushIntent = new Intent(context, Class.forName(info.name));
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pushIntent == null) {
            pushIntent = AppUtil.getLaunchIntent(context);
        }

        if (pushIntent == null) {
            return null;
        }

        // Without PushInfo the intent carries no payload and keeps its original flags.
        if (pushInfo != null) {
            pushIntent.putExtra(KEY_PUSH_INFO, new Gson().toJson(pushInfo));
            pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        // FLAG_UPDATE_CURRENT with the notify id as request code means a new push with the same id
        // updates the earlier intent's extras. FLAG_IMMUTABLE is only added from API 23, where the
        // constant exists.
        PendingIntent contentIntent = PendingIntent.getActivity(context, receivedPushData.getNotifyId(), pushIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        // From Android O the framework builder is given the channel id. Older versions use
        // NotificationCompat without a channel, with the same fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID_STRING);
            builder.setTicker(message);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_ALL);

            builder.setSmallIcon(smallIconId);
            builder.setContentIntent(contentIntent);
            builder.setContentTitle(appName);
            builder.setContentText(message);
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }
            return builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setTicker(message);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_ALL);

            builder.setSmallIcon(smallIconId);
            builder.setContentIntent(contentIntent);
            builder.setContentTitle(appName);
            builder.setContentText(message);
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }
            return builder.build();
        }
    }
}
