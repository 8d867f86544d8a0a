/*
 * Makes stream sources that share one OkHttp client, built once per provider with a 30-second
 * connect timeout and OkHttp defaults otherwise.
 */
package com.ixriza.sdk.component.preload.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpStreamProvider implements StreamProvider {

    private OkHttpClient client;

    public OkHttpStreamProvider() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public StreamSource createStream() {
        return new OkHttpStreamSource(client);
    }
}
