/*
 * Sends a request up to maxRetries times in total, five by default, and sleeps delaySeconds, one
 * by default, before every attempt including the first. It stops at the first 2xx response. Before
 * the fourth attempt it races the cached IPs for the request's host through IpSelector and sends
 * the remaining attempts to the winning IP. The last IOException, if any, is rethrown unchanged;
 * otherwise the last response is returned, even when it is not successful.
 */
package com.ixriza.ctk.http;

import com.ixriza.ctk.device.Logger;
import com.ixriza.ctk.model.AddressModel;
import com.ixriza.ctk.settings.SlbAddressCache;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 带延迟的重试拦截器
 * 重试策略：每次请求前固定延迟
 */
public class RetryDelayInterceptor implements Interceptor {

    private final static String TAG = Logger.tagPrefix + RetryDelayInterceptor.class.getSimpleName();

    //max请求总次数/默认5次
    private static final int MAX_RETRIES = 5;
    //每次请求前等待时间/单位:s/默认1s
    private static final long DEFAULT_DELAY_SECONDS = 1;

    /**
     * Total number of attempts, not extra ones; a value of zero or less still gives one attempt
     * because the loop is do-while.
     */
    private int maxRetries;
    private long delaySeconds;

    public RetryDelayInterceptor() {
        this.maxRetries = MAX_RETRIES;
        this.delaySeconds = DEFAULT_DELAY_SECONDS;
    }

    public RetryDelayInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
        this.delaySeconds = DEFAULT_DELAY_SECONDS;
    }

    public RetryDelayInterceptor(int maxRetries, long delaySeconds) {
        this.maxRetries = maxRetries;
        this.delaySeconds = delaySeconds;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Logger.logDebug(TAG,"当前执行网络访问的线程为：" + Thread.currentThread().getName());
        Request request = chain.request();

        Response response = null;
        IOException error = null;

        // Example with the defaults: three failed attempts, then the switch to the fastest IP,
        // then a 200 on the fourth attempt ends the loop with that response.
        int attempt = 0;
        do {
            try {
                Logger.logDebug(TAG, "下次请求前等待 " + delaySeconds + " 秒");
                // The delay comes before even the first attempt, so every request waits at least
                // delaySeconds, and five attempts at the defaults spend about five seconds
                // sleeping.
                Thread.sleep(delaySeconds * 1000L);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports it as InterruptedIOException, the
                // IOException type used for interrupted I/O.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }

            //前三次失败后切换为最快的IP访问
            if (attempt == 3) {
                // attempt is zero-based, so this runs before the fourth request, and never when
                // maxRetries is 3 or less.
                Logger.logDebug(TAG, "前三次正常访问失败了，开始堵塞线程 " + Thread.currentThread().getName() + " 最多5秒的时间来获取最快的IP以便再次尝试访问");

                String domain = request.url().host();
                SlbAddressCache slbAddressCacheInstance = SlbAddressCache.getInstance();
                ArrayList<AddressModel> addressModels = slbAddressCacheInstance.getAddressesByDomain(domain);
                boolean hasFastestAddress = false;
                String hostAddress = "";

                // With no cached addresses the loop simply continues on the original host, unlike
                // IpFailoverInterceptor, which stops.
                if (addressModels != null && addressModels.size() > 0) {
                    //获取最快的IP
                    HttpUrl url = request.url();

                    IpSelector ipSelector = new IpSelector();
                    AddressModel fastestAddress = ipSelector.selectFastest(addressModels);
                    if (fastestAddress != null) {
                        hostAddress = fastestAddress.getIp();
                        hasFastestAddress = true;
                        Logger.logDebug(TAG, "获取到最快的IP为 " + hostAddress + " , 后续最多3次访问将使用这个ip继续请求");
                    }

                    if (hasFastestAddress) {
                        HttpUrl newUrl = url.newBuilder().host(hostAddress).build();
                        // No Host header is added here, so the request goes out with the IP as its
                        // host.
                        request = request.newBuilder().url(newUrl).build();
                    } else {
                        Logger.logError(TAG, "获取最快IP失败，此次网络请求失败");
                        // Stopping here returns the third attempt's response or rethrows its
                        // error.
                        break;
                    }
                }
            }

            try {
                Logger.logDebug(TAG,"第 " + (attempt + 1) + " 次请求，请求的url为：" + request.url().toString());
                if (response != null) {
                    response.close();
                    // Nulled so that if proceed throws, the already closed response is not
                    // returned after the loop.
                    response = null;
                }
                response = chain.proceed(request);
                error = null;
            } catch (IOException e) {
                error = e;
            }
        } while (++attempt < maxRetries && (response == null || !response.isSuccessful()));

        if (error != null) {
            Logger.logDebug(TAG, "网络请求结束，并且向外抛出了异常：\n" + error);
            // 抛出异常，表示网络请求失败
            throw error;
        }

        Logger.logDebug(TAG,"网络请求结束");

        return response;
    }
}
