/*
 * Handles the alarm broadcast by asking the expansion-file downloader library whether
 * ObbDownloadService must run, and starting it if so.
 */
package io.github.sytabex.onemtjni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Woken by the download service's alarm: starts the service again when the download is still
 * needed.
 */
public class ObbDownloadAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ObbDownloadService.class);
        } catch (PackageManager.NameNotFoundException e) {
            // A package lookup failure is only printed, and the broadcast is otherwise ignored.
            e.printStackTrace();
        }
    }
}
