/*
 * Wraps one shared OkHttp client for the chat's POST calls and turns OkHttp's callback into the
 * three-way Callback. Every caller shown passes a callback from RspDataParser.forward, which
 * unpacks the envelope.
 */
package com.ixriza.im.chat.net;

import com.google.gson.Gson;
import com.ixriza.im.chat.net.api.result.HttpResult;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts the chat's signed JSON bodies. The callback comes on OkHttp's thread: onSuccess with the
 * parsed envelope for any HTTP 200 (the caller checks isSuccess), onServerFailure with the HTTP
 * code otherwise, onFailure("-1") when the call did not get through.
 */
public class OKHttpHelper {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client serves every call, so connections and threads are shared. A call fails with an
     * IOException after 10 s spent connecting or 15 s waiting on a read.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static void post(String url, String body, final Callback<HttpResult> callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).post(RequestBody.create(JSON, body)).build();
        } catch (IllegalArgumentException e) {
            callback.onFailure("-1", "bad url " + url);
            return;
        }
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure("-1", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                try {
                    text = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    callback.onFailure("-1", String.valueOf(e.getMessage()));
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    callback.onServerFailure(String.valueOf(response.code()), response.message());
                    return;
                }
                HttpResult result;
                try {
                    result = new Gson().fromJson(text, HttpResult.class);
                } catch (RuntimeException e) {
                    result = null;
                }
                callback.onSuccess(result);
            }
        });
    }
}
