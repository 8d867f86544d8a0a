package com.ixriza.ctk.http;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.ixriza.ctk.CTKLibrary;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor2 implements Interceptor {

    /**
     * Shared by all instances of the interceptor; it stays empty until the first intercepted
     * request builds it.
     */
    private static String cachedUserAgent;

    private static final String USER_AGENT_HEADER = "User-Agent";

    @Override public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        if (TextUtils.isEmpty(cachedUserAgent)) {
            cachedUserAgent = buildUserAgent();
        }
        String userAgent = cachedUserAgent;
        // Removing the header first means a User-Agent set by the caller is replaced rather than
        // sent twice.
        Request requestWithUserAgent = originalRequest.newBuilder()
                .removeHeader(USER_AGENT_HEADER)
                .addHeader(USER_AGENT_HEADER, userAgent)
                .build();
        return chain.proceed(requestWithUserAgent);
    }

    private static String buildUserAgent() {
        String userAgent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(CTKLibrary.getInstance().getApplication());
            } catch (Throwable ignored) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        StringBuilder sb = new StringBuilder();
        final int length = userAgent.length();
        for (int i = 0; i < length; ++i) {
            final char c = userAgent.charAt(i);
            if (c > '\u001f' && c < '\u007f') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

}
