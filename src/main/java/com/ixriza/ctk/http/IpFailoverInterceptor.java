/*
 * Sends a request up to three times, repeating only while there is no response or a non-2xx one.
 * Before the third attempt it looks up the cached IPs for the request's host in SlbAddressCache.
 * IpSelector then races pings across them, blocking this thread for about five seconds at most,
 * and the request is resent to the winning IP with the API domain in the Host header. If no IP is
 * found the loop stops early. An IOException left from the last attempt made is thrown wrapped in
 * HttpStatusException; otherwise the last response is returned.
 */
package com.ixriza.ctk.http;

import android.text.TextUtils;

import com.ixriza.ctk.device.ApiConfig;
import com.ixriza.ctk.device.Logger;
import com.ixriza.ctk.model.AddressModel;
import com.ixriza.ctk.settings.SlbAddressCache;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * IP 容灾拦截器
 * 用于 最后一次请求之前，重新请求 ping 接口，自动切换到最快的 IP
 */
public class IpFailoverInterceptor implements Interceptor {
    private final static String LOG_TAG = "OneMTCTK_";

    private static final int MAX_ATTEMPTS = 3;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Logger.logError(LOG_TAG,"当前执行网络访问的线程为：" + Thread.currentThread().getName());

        Request request = chain.request();

        Response response = null;
        IOException error = null;

        // Example: a 500, then an IOException, then a 200 from the selected IP returns that 200,
        // while a 2xx on the first try ends the loop at once.
        int attempt = 0;
        // attempt is zero-based, so the IP switch below runs once, just before the third call.
        do {
            //第3次请求的时候切换为最快的IP访问
            if (attempt == (MAX_ATTEMPTS - 1)) {
                Logger.logError(LOG_TAG, "前2次域名正常访问失败了，开始堵塞线程 " + Thread.currentThread().getName() + " 最多5秒的时间来获取最快的IP以便再次尝试访问");

                String domain = request.url().host();
                // Keyed by the original host, which the request still carries because the URL is
                // rewritten only in this branch.
                ArrayList<AddressModel> addressModels = SlbAddressCache.getInstance().getAddressesByDomain(domain);
                boolean hasFastestAddress = false;
                String hostAddress = "";

                if (addressModels != null && addressModels.size() > 0) {
                    //获取最快的IP
                    HttpUrl url = request.url();

                    IpSelector ipSelector = new IpSelector();
                    AddressModel fastestAddress = ipSelector.selectFastest(addressModels);
                    if (fastestAddress != null) {
                        hostAddress = fastestAddress.getIp();
                        hasFastestAddress = true;
                        Logger.logError(LOG_TAG, "获取到最快的IP为 " + hostAddress + " , 后续最多1次访问将使用这个ip继续请求");
                    }

                    if (hasFastestAddress) {
                        // Only the URL host changes; scheme, port, path and query stay, so the
                        // same endpoint is called on the selected IP.
                        HttpUrl newUrl = url.newBuilder().host(hostAddress).build();
                        String hostname = "";
                        try {
                            String apiBaseUrl = ApiConfig.getApiBaseUrl();
                            hostname = new URI(apiBaseUrl).getHost();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (!TextUtils.isEmpty(hostname)) {
                            // The Host header keeps the API domain so the server can route a
                            // request whose URL names an IP, and HttpClientManager's hostname
                            // verifier accepts the domain's certificate for that connection.
                            request = request.newBuilder().removeHeader("Host")
                                    .addHeader("Host", hostname)
                                    .url(newUrl).build();
                        } else {
                            request = request.newBuilder().url(newUrl).build();
                        }
                    } else {
                        Logger.logError(LOG_TAG, "获取最快IP失败，此次网络请求失败");
                        // Leaving the loop keeps whatever response or error the second attempt
                        // produced.
                        break;
                    }
                } else {
                    Logger.logError(LOG_TAG, "获取最快IP失败，此次网络请求失败");
                    break;
                }
            }

            try {
                Logger.logError(LOG_TAG,"第 " + (attempt + 1) + " 次请求，请求的url为：" + request.url().toString());
                // OkHttp makes no new request while the previous response is open.
                if (response != null) {
                    response.close();
                }
                response = chain.proceed(request);
                // A successful call clears an earlier failure, so only an exception from the
                // latest attempt can be thrown.
                error = null;
            } catch (IOException e) {
                error = e;
            }
        } while (++attempt < MAX_ATTEMPTS && (response == null || !response.isSuccessful()));

        // A stored error takes precedence over any earlier response still held in response.
        if (error != null) {
            Logger.logDebug(LOG_TAG, "网络请求结束，并且向外抛出了异常：\n" + error);
            // 抛出异常，表示网络请求失败
            throw new HttpStatusException(error);
        }

        Logger.logDebug(LOG_TAG,"网络请求结束");

        return response;
    }
}
