/*
 * Gzip-compresses outgoing request bodies, then holds the compressed bytes in memory so the body
 * has a known length and can be written again. intercept wraps the body with gzipBody, and
 * bufferBody then writes that wrapper once into a Buffer. The rebuilt request carries
 * Content-Encoding: gzip. Requests with no body, or with an encoding header already set, pass
 * through unchanged, which also prevents double compression.
 */
package com.ixriza.ctk.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * request body gzip 压缩拦截器
 */
public class BufferedGzipInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.body() == null ||
                request.header("Content-Encoding") != null) {
            return chain.proceed(request);
        }
        RequestBody body = request.body();
        // Order matters: compressing first means the buffer holds gzip bytes, so contentLength
        // reports the compressed size instead of -1.
        body = gzipBody(body);
        body = bufferBody(body);

        request = request.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(request.method(), body)
                .build();
        return chain.proceed(request);
    }

    // 将 RequestBody 内容转储到 Buffer 中，避免动态写入
    private RequestBody bufferBody(final RequestBody body) throws IOException {
        final Buffer buffer = new Buffer();
        // The whole body is written now, during intercept, so an IOException from the source
        // surfaces before the request is sent.
        body.writeTo(buffer);
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }
            @Override
            public long contentLength() {
                return buffer.size();
            }
            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // snapshot copies the bytes without consuming the buffer, so a repeated write
                // sends the same content again.
                sink.write(buffer.snapshot());
            }
        };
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
                gzipSink.close();
            }
        };
    }
}
