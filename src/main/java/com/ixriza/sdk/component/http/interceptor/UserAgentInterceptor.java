/*
 * Works out one user agent on the first request and caches it for all instances. It then sets that
 * value on every request, replacing any User-Agent set earlier.
 */
package com.ixriza.sdk.component.http.interceptor;

import android.webkit.WebSettings;

import com.ixriza.sdk.component.http.IxriZaHttp;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends the device's WebView user agent (else the http.agent property) with every request, with
 * any character that a header can't carry left out.
 */
public class UserAgentInterceptor implements Interceptor {

    /**
     * Volatile so a value written on one network thread is seen by the others. Two first requests
     * may both compute it; both get the same result.
     */
    private static volatile String userAgent;

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (userAgent == null) {
            userAgent = readUserAgent();
        }
        return chain.proceed(chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .build());
    }

    private static String readUserAgent() {
        String agent = null;
        try {
            // Can throw, for example when no WebView is available; any Throwable falls back to
            // http.agent.
            agent = WebSettings.getDefaultUserAgent(IxriZaHttp.getContext());
        } catch (Throwable ignored) {
        }
        if (agent == null) {
            agent = System.getProperty("http.agent", "");
        }
        // Keeps only printable ASCII 0x20–0x7E, which OkHttp accepts in header values; for
        // example, "Agent (é)" becomes "Agent ()".
        return agent.replaceAll("[^\\u0020-\\u007e]", "");
    }
}
