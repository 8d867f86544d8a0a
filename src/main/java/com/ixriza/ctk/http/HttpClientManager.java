/*
 * Process-wide holder of the Retrofit ReportApi service. init builds one OkHttpClient, with
 * 30-second timeouts, no automatic connection retry, a custom hostname check, and user-agent, gzip
 * and IP-failover interceptors in that order. It pairs the client with a Gson converter and an
 * RxJava2 call adapter, then stores the created service. subscribe and subscribeOnIo hand that
 * service to an ApiRequest and attach an ApiObserver, so init must run first, because apiService
 * stays null until then.
 */
package com.ixriza.ctk.http;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.ixriza.ctk.device.ApiConfig;
import com.ixriza.ctk.http.report.ReportApi;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpClientManager {

    private static final long TIMEOUT_SECONDS = 30;

    /**
     * Never reset, and set only at the end of init, after apiService is assigned.
     */
    private boolean initialized = false;

    private ReportApi apiService;

    private HttpClientManager() {

    }

    private static class SingletonHolder {
        /**
         * Holder idiom: the JVM creates the instance lazily and once, on the first getInstance
         * call, through class initialization.
         */
        private static final HttpClientManager INSTANCE = new HttpClientManager();

    }

    public static HttpClientManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context context) {
        OkHttpClient httpClient = buildClient();

        //解析
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Pattern uses HH, the 24-hour field, so afternoon times keep their hour.
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        Gson gson = gsonBuilder.create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiConfig.getApiBaseUrl())
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        //注册接口实例
        apiService = retrofit.create(ReportApi.class);

        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    private OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(TIMEOUT_SECONDS /*超时时间:连接、读、写延迟时间*/, TimeUnit.SECONDS);
        builder.writeTimeout(TIMEOUT_SECONDS /*超时时间:连接、读、写延迟时间*/, TimeUnit.SECONDS);
        builder.readTimeout(TIMEOUT_SECONDS /*超时时间:连接、读、写延迟时间*/, TimeUnit.SECONDS);
        // With OkHttp's own retry off, repeated attempts come only from IpFailoverInterceptor.
        builder.retryOnConnectionFailure(false /*连接失败后是否重新连接*/);

        //设置https访问时的主机名校验
        builder.hostnameVerifier(createHostnameVerifier());

        // Interceptors run in the order added, so the failover loop is innermost and each of its
        // attempts reuses the headers and gzip-wrapped body set up by the first two.
        builder.addInterceptor(new UserAgentInterceptor2());
        //内容压缩
        builder.addInterceptor(new GzipBodyInterceptor());
        //设置Ip容灾
        builder.addInterceptor(new IpFailoverInterceptor());

        return builder.build();
    }

    private static HostnameVerifier createHostnameVerifier() {
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // A certificate that matches the requested hostname passes at once. Otherwise the
                // session is checked against the host of the configured API base URL, which is
                // what lets requests sent to a raw IP by the failover path pass when the server
                // presents the API domain's certificate.
                if (defaultVerifier.verify(hostname, session)) {
                    return true;
                }
                try {
                    String apiHost = new URI(ApiConfig.getApiBaseUrl()).getHost();
                    return !TextUtils.isEmpty(apiHost) && defaultVerifier.verify(apiHost, session);
                } catch (Exception e) {
                    return false;
                }
            }
        };
    }


    /**
     * Builds a TLS socket factory with the platform's default key and trust managers (null
     * arguments to init), returning null if the context cannot be created.
     */
    public javax.net.ssl.SSLSocketFactory createSslSocketFactory() {
        javax.net.ssl.SSLSocketFactory factory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            factory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return factory;
    }

    public Disposable subscribe(ApiRequest apiRequest, ApiObserver observer) {
        // With the synchronous adapter from RxJava2CallAdapterFactory.create(), the call executes
        // on the subscribing thread, so this blocks the caller.
        return apiRequest.request(apiService).subscribeWith(observer);
    }

    public Disposable subscribeOnIo(ApiRequest apiRequest, ApiObserver observer) {
        // subscribeOn moves the blocking call to the IO scheduler, and with no observeOn the
        // callbacks also arrive on an IO thread.
        return apiRequest.request(apiService).subscribeOn(Schedulers.io()).subscribeWith(observer);
    }
}
