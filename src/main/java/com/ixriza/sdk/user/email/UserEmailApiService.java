/*
 * Declares Retrofit calls for email accounts: check, reset password, modify password and verify.
 * Each call posts a RequestBody the caller has already built, so the JSON and its fields are the
 * caller's job. Each returns an Observable that sends nothing until it is subscribed, and every
 * call carries the same host tag.
 */
package com.ixriza.sdk.user.email;

import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Email account requests on the userCenter host, beside /email/verifycode of the user base API.
 */
public interface UserEmailApiService {

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("/email/check")
    Observable<SdkHttpResult> checkEmail(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("/email/resetPassword")
    Observable<SdkHttpResult> resetPassword(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("/email/modifyPassword")
    Observable<SdkHttpResult> modifyPassword(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("/email/verify")
    Observable<SdkHttpResult> verify(@Body RequestBody body);
}
