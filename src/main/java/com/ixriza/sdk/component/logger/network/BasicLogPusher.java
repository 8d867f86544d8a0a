/*
 * Sends log content to a server as a JSON POST through OkHttp. Each instance builds one client
 * with 60-second connect, read and write timeouts and retry on connection failure. Outside the
 * release environment, full request and response bodies are logged. push returns quietly on a 2xx
 * reply and otherwise throws a NetworkException unchecked, although the interface declares
 * nothing.
 */
package com.ixriza.sdk.component.logger.network;

import com.ixriza.sdk.component.logger.LogConfig;
import com.ixriza.sdk.component.logger.exception.NetworkException;
import com.ixriza.sdk.component.logger.util.Utils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class BasicLogPusher implements LogPusher{

    /**
     * Used as the content type of every POST body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static BasicLogPusher INSTANCE;
    public static BasicLogPusher getLogPusher(){
        if(INSTANCE == null){
            INSTANCE = new BasicLogPusher();
        }
        return INSTANCE;
    }

    private final OkHttpClient client;

    public BasicLogPusher() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        if(!LogConfig.releaseEnv()) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            //设置 Debug Log 模式
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }
        client = builder.build();
    }

    @Override
    public void push(String url, String content, Map<String, String> headers) {
        try {
            RequestBody body = RequestBody.create(JSON, content);
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .post(body);
            // A null headers map throws here, and the catch below wraps that error; entries with a
            // blank key or value are left out.
            Set<Map.Entry<String, String>> entrySet = headers.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                if (!Utils.isTrimEmpty(entry.getKey()) && !Utils.isTrimEmpty(entry.getValue())) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            // The body is closed before the status check, which frees the connection; isSuccessful
            // reads only the status code, 200 to 299.
            response.body().close();
            if (response.isSuccessful()) {
                Utils.logi("push logs to server success!");
            } else {
                // The catch below catches this too, so callers get a NetworkException whose cause
                // is this "server-error" one.
                throw new NetworkException("server-error");
            }
        } catch (Exception e) {
            // sneakyThrow never returns; the throw keyword only tells the compiler that this path
            // ends here.
            throw sneakyThrow(new NetworkException(e));
        }
    }

    // Throws a checked exception through a signature that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the checked exception passes through unchanged.
        throw (T) thrown;
    }
}
