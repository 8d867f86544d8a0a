package com.ixriza.sdk.component.preload.http;

import java.io.BufferedInputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Leaves connection null, so close only closes the stream. Closing the body stream is what
 * releases the OkHttp response.
 */
public class OkHttpStreamSource extends StreamSource {

    private OkHttpClient client;

    public OkHttpStreamSource(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public void open(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        // Blocking call, so it must not run on the main thread. A non-2xx status closes the
        // response and throws an IOException.
        Response response = call.execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected HTTP status " + response.code());
        }
        stream = new BufferedInputStream(response.body().byteStream());
    }
}
