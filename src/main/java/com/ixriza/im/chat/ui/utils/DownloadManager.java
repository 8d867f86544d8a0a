/*
 * Downloads a URL with a single shared OkHttpClient and streams the body into a file named after
 * the URL's last path segment inside saveDir. The listener gets onFail for a malformed URL (at
 * once, on the caller's thread) or for any network, HTTP or file error, and partial files are
 * deleted. While the body streams it gets onProgress percentages when the length is known, and
 * onSuccess with the file once the streams are closed. Callbacks after the request starts run on
 * OkHttp's background threads, not on the main thread.
 */
package com.ixriza.im.chat.ui.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file into a folder (named by the URL's last part), off the main thread.
 */
public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();
    /**
     * One client for all downloads, so they share its connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();

    public interface OnDownloadListener {
        void onSuccess(File file);

        void onFail();

        void onProgress(int progress);
    }

    public static DownloadManager get() {
        return INSTANCE;
    }

    public void download(String url, String saveDir, OnDownloadListener listener) {
        Request request;
        try {
            // Request.Builder rejects URLs it cannot parse with IllegalArgumentException, which is
            // turned into onFail.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            listener.onFail();
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFail();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A URL ending in "/files/voice.amr" gives "voice.amr"; one ending in "/" gives an
                // empty name, which becomes "download" below.
                String name = url.substring(url.lastIndexOf('/') + 1);
                File dir = new File(saveDir);
                // The result is not checked; if the folder cannot be made, opening the output
                // stream throws and the download ends in onFail.
                dir.mkdirs();
                File file = new File(dir, name.isEmpty() ? "download" : name);
                // The response is a resource here too, so its body is closed on every path.
                try (Response r = response; InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    if (!r.isSuccessful()) {
                        // A non-2xx status goes to the catch, which deletes the empty file and
                        // reports failure.
                        throw new IOException("HTTP " + r.code());
                    }
                    // The length is -1 when the server gives none, and then no progress is
                    // reported.
                    long total = r.body().contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // For example, 4096 bytes done of 8192 gives 50; the product is a
                            // long, so large files do not overflow before the division.
                            listener.onProgress((int) (done * 100 / total));
                        }
                    }
                } catch (IOException e) {
                    file.delete();
                    listener.onFail();
                    return;
                }
                // Called only after the try block has closed the streams, so the file is complete
                // when the listener sees it.
                listener.onSuccess(file);
            }
        });
    }
}
