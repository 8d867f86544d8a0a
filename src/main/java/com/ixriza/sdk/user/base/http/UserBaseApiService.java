/*
 * Retrofit interface for the user-center endpoints: login, auto-login, register, bind, email
 * verification code, channel login, user info and sync. Each method POSTs a prebuilt RequestBody
 * and emits an SdkHttpResult through an RxJava Observable. Every method carries the userCenter
 * host tag for SdkUrlInterceptor.
 */
package com.ixriza.sdk.user.base.http;

import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * <p> Service for user module API access </p>
 */
public interface UserBaseApiService {

    /**
     * This path has no leading slash, so Retrofit resolves it relative to the base URL's path. The
     * slash-prefixed paths below replace that path and start from the host root.
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("v5/core/login")
    Observable<SdkHttpResult> autoLogin(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("/v5/passport/reg")
    Observable<SdkHttpResult> register(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("/v5/passport/login")
    Observable<SdkHttpResult> login(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("/v5/passport/bind")
    Observable<SdkHttpResult> bind(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("/email/verifycode")
    Observable<SdkHttpResult> getEmailVc(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("/v3/channel/login")
    Observable<SdkHttpResult> loginWithChannel(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("/v5/user/getInfo")
    Observable<SdkHttpResult> getInfo(@Body RequestBody body);


    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("/v5/passport/sync")
    Observable<SdkHttpResult> sync(@Body RequestBody body);

}
