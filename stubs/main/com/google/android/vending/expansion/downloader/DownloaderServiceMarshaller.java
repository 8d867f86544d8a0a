package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Stand-in for the Play expansion downloader's service proxy: turns the controls into messages to
 * the download service's messenger.
 */
public class DownloaderServiceMarshaller {

    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            private void send(int what, Messenger replyTo) {
                Message message = Message.obtain(null, what);
                message.replyTo = replyTo;
                try {
                    service.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestAbortDownload() {
                send(DownloaderService.MSG_REQUEST_ABORT_DOWNLOAD, null);
            }

            @Override
            public void requestPauseDownload() {
                send(DownloaderService.MSG_REQUEST_PAUSE_DOWNLOAD, null);
            }

            @Override
            public void requestContinueDownload() {
                send(DownloaderService.MSG_REQUEST_CONTINUE_DOWNLOAD, null);
            }

            // This stub sends the client's messenger in replyTo, while the library puts it into
            // the message's data bundle.
            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                send(DownloaderService.MSG_REQUEST_CLIENT_UPDATE, clientMessenger);
            }
        };
    }
}
