/*
 * Retries failed OkHttp calls and can move them to a backup host. The Retrofit method's
 * UrlHostTagName annotation names a host. When that name maps to both a base URL and a retry base
 * URL, one extra attempt is allowed, and the second and later attempts go to the retry host.
 * Attempts are spaced by the configured delay, and the loop stops at the first successful
 * response.
 */
package com.ixriza.sdk.core.http;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ixriza.sdk.component.http.config.GlobalHttpConfig;

import java.io.IOException;
import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Invocation;

/**
 * @description: URL切换拦截器
 */
public class SdkUrlInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Invocation invocation = request.tag(Invocation.class);
        // The annotation is read from the Retrofit method through the Invocation tag; requests
        // without it use the empty name and never switch host.
        UrlHostTagName hostTagNameAnnotation = invocation == null ? null : invocation.method().getAnnotation(UrlHostTagName.class);
        String name = hostTagNameAnnotation != null ? hostTagNameAnnotation.hostTagName() : null;
        if (name == null) {
            name = "";
        }
        String baseUrl = SdkHttpUrlManager.getBaseUrl(name);
        String retryBaseUrl = SdkHttpUrlManager.getRetryBaseUrl(name);
        boolean isRetry = false;
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(retryBaseUrl)) {
            isRetry = true;
        }
        // This counts total attempts, not extra retries. With a configured count of 3, a
        // switchable request gets up to 4 attempts and an unannotated one up to 3. A count of 0 or
        // 1 still makes the first attempt.
        int retryCount = isRetry ? GlobalHttpConfig.getInstance().getRetryCount() + 1 : GlobalHttpConfig.getInstance().getRetryCount();
        long retryDelay = GlobalHttpConfig.getInstance().getRetryDelay();
        int tryCount = 1;
        Response response = null;
        IOException ioEx = null;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            ioEx = e;
        }
        while (tryCount < retryCount && (response == null || !response.isSuccessful())) {
            SystemClock.sleep(retryDelay);
            tryCount ++;
            if (isRetry && tryCount == 2) {
                // The switch is a plain text replace of the base URL inside the full URL, so path
                // and query are kept. If the result cannot be parsed, this attempt is skipped
                // without sending.
                final HttpUrl url = HttpUrl.parse(request.url().toString().replace(baseUrl, retryBaseUrl));
                if (url == null) {
                    continue;
                }
                Request newRequest = request.newBuilder().url(url).build();
                request = newRequest;
            }
            // The earlier unsuccessful response is closed before a new one replaces it, releasing
            // its connection.
            if (response != null) {
                response.close();
            }
            try {
                response = chain.proceed(request);
            } catch (IOException e) {
                ioEx = e;
                continue;
            }
            // A later send that returns a response clears an earlier exception, so an exception is
            // rethrown only when the final attempt failed with one.
            ioEx = null;
        }
        if (ioEx != null) {
            throw ioEx;
        }
        // This can be a non-successful response once all attempts are used up.
        return response;
    }

    /**
     * Retained at runtime so intercept can read it from the invoked method by reflection.
     */
    @Documented
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface UrlHostTagName {
        String hostTagName();
    }

}
