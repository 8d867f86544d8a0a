/*
 * OkHttp interceptor that retries a request once, after a one-second pause, when the first attempt
 * throws an IOException or returns an unsuccessful response.
 */
package com.ixriza.sdk.billing.internal.api;

import android.os.SystemClock;

import com.ixriza.sdk.component.util.LogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class RetryInterceptor implements Interceptor {

    private static final int MAX_RETRY_COUNT = 1;
    private static final long DELAY_MILLIS = 1000;

    @Override
    public Response intercept(Chain chain) throws IOException {
        LogUtil.d("BillingApiInterceptor-retry");

        Request request = chain.request();
        Response response = null;
        IOException exception = null;
        int count = 1;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            exception = e;
        }

        // count starts at 1 and becomes 2 after the one retry, so with MAX_RETRY_COUNT 1 the loop
        // body runs at most once.
        while (count <= MAX_RETRY_COUNT && (response == null || !response.isSuccessful())) {
            if (response != null) {
                // The failed response is closed before retrying so its body and connection are
                // released.
                response.close();
            }
            // SystemClock.sleep blocks the OkHttp calling thread for the delay and does not throw
            // on interrupt.
            SystemClock.sleep(DELAY_MILLIS);
            count++;
            try {
                response = chain.proceed(request);
                exception = null;
            } catch (IOException e) {
                exception = e;
            }
        }

        // If the last attempt threw, that exception is rethrown; otherwise the last response is
        // returned even when it is still unsuccessful.
        if (exception != null) {
            throw exception;
        }

        return response;
    }
}
