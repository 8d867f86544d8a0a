/*
 * Retrofit interface for the network-quality upload: a single POST to v0.1/client/network under
 * the sdkCommon host. The prebuilt body is sent as given, and the reply arrives as an RxJava
 * Observable.
 */
package com.ixriza.sdk.component.networkanalytics.http;

import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface NetworkAnalyticsApiService {
    /**
     * 网络质量监控上报
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "sdkCommon")
    @POST("v0.1/client/network")
    Observable<SdkHttpResult> networkReport(@Body RequestBody reqData);

}
