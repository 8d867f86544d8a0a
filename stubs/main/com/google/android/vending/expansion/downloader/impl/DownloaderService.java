package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * Stand-in for the Play expansion downloader's download service (not served by any registry).
 * Before any download it checks the app's licence with Google Play's licensing server, using the
 * app's public key and salt; that server is stood in too and always refuses, so every start ends
 * in STATE_FAILED_UNLICENSED and nothing is downloaded. Clients link to it in the same process.
 */
public abstract class DownloaderService extends Service {

    public static final int MSG_REQUEST_ABORT_DOWNLOAD = 1;
    public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 2;
    public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 3;
    public static final int MSG_REQUEST_CLIENT_UPDATE = 4;
    /** Sent to the client: arg1 is the new state. */
    public static final int MSG_CLIENT_STATE_CHANGED = 10;

    private static DownloaderService running;
    private static Messenger waitingClient;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_CLIENT_UPDATE:
                    client = msg.replyTo;
                    sendState();
                    break;
                case MSG_REQUEST_PAUSE_DOWNLOAD:
                    setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                    break;
                case MSG_REQUEST_CONTINUE_DOWNLOAD:
                    // A continue request runs the licence check again and ends once more in
                    // STATE_FAILED_UNLICENSED, where the library resumes the download.
                    checkLicenceAndDownload();
                    break;
                case MSG_REQUEST_ABORT_DOWNLOAD:
                    setState(IDownloaderClient.STATE_FAILED_CANCELED);
                    stopSelf();
                    break;
                default:
                    break;
            }
        }
    });

    private Messenger client;
    private int state = IDownloaderClient.STATE_IDLE;

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    /** The running service's messenger, or null while none runs. */
    public static synchronized Messenger getRunningMessenger() {
        return running == null ? null : running.messenger;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (DownloaderService.class) {
            running = this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkLicenceAndDownload();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        synchronized (DownloaderService.class) {
            if (running == this) {
                running = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /**
     * The licensing server's answer for this app is always "not licensed".
     */
    private void checkLicenceAndDownload() {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
    }

    private void setState(int newState) {
        state = newState;
        sendState();
    }

    private void sendState() {
        if (client == null) {
            return;
        }
        try {
            client.send(Message.obtain(null, MSG_CLIENT_STATE_CHANGED, state, 0));
        } catch (RemoteException e) {
            client = null;
        }
    }
}
