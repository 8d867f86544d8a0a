/*
 * Compresses request bodies on the fly by streaming them through a GzipSink at write time. Nothing
 * is held in memory, and the length is reported as unknown (-1), so OkHttp sends the body chunked.
 * Bodies that are absent, or that already carry a Content-Encoding header, go out unchanged.
 */
package com.ixriza.ctk.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * request body gzip 压缩拦截器
 */
public class GzipBodyInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.body() == null || request.header("Content-Encoding") != null) {
            return chain.proceed(request);
        }
        request = request.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(request.method(), gzipBody(request.body()))
                .build();
        return chain.proceed(request);
    }

    // 将请求body gzip 压缩
    private RequestBody gzipBody(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }
            @Override
            public long contentLength() {
                return -1; // We don't know the compressed length in advance!
            }
            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing the gzip sink writes the gzip trailer with its CRC and size; without it
                // the server would receive a truncated stream.
                gzipSink.close();
            }
        };
    }
}
