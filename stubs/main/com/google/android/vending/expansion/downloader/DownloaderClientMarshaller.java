package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.File;

/**
 * Stand-in for the Play expansion downloader's client helpers: starts the download service when
 * the main expansion file is missing, and makes the client stub that links the app to it (in the
 * same process: connect waits until the service runs).
 */
public class DownloaderClientMarshaller {

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        File main = new File(context.getObbDir(), "main." + versionCode + "." + context.getPackageName() + ".obb");
        if (main.isFile()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        // notificationClient is ignored in this stub, while the library hands its notification
        // target to the service.
        context.startService(new Intent(context, serviceClass));
        return LVL_CHECK_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client, Class<?> serviceClass) {
        return new IStub() {
            private final Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Only state changes reach the client here, so onDownloadProgress is never
                    // called, while the library also relays progress messages.
                    if (msg.what == DownloaderService.MSG_CLIENT_STATE_CHANGED) {
                        client.onDownloadStateChanged(msg.arg1);
                    }
                }
            };
            private final Messenger messenger = new Messenger(handler);
            private boolean connected;

            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context context) {
                connected = true;
                // Polls the in-process service every 100 ms instead of binding to it as the
                // library does, so disconnect only stops the polling and unbinds nothing.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Messenger service = DownloaderService.getRunningMessenger();
                        if (!connected) {
                            return;
                        }
                        if (service == null) {
                            handler.postDelayed(this, 100);
                        } else {
                            client.onServiceConnected(service);
                        }
                    }
                });
            }

            @Override
            public void disconnect(Context context) {
                connected = false;
            }
        };
    }
}
