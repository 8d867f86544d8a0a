/*
 * Retrofit declaration of the client-config POST; the annotation tags it with a host name for
 * SdkUrlInterceptor, and the reply comes as an SdkHttpResult stream.
 */
package com.ixriza.sdk.core.serverconfig;

import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The server config request, on the "sdkCommon" host.
 */
interface ServerConfigApiService {
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "sdkCommon")
    @POST("v0.1/client/config")
    Observable<SdkHttpResult> getServerConfig(@Body RequestBody body);
}
