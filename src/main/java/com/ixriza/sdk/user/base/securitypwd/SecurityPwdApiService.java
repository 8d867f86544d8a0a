/*
 * Declares the Retrofit endpoints for the security password feature. Each method POSTs a
 * caller-built RequestBody to a relative safePass path and returns an RxJava Observable of
 * SdkHttpResult. SecurityPwdManager gets this service from UserBaseApiServiceFactory, builds each
 * body from a parameter map, and subscribes through IxriZaHttp.execute.
 */
package com.ixriza.sdk.user.base.securitypwd;

import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SecurityPwdApiService {

    /**
     * Every endpoint here carries the same userCenter host tag from SdkUrlInterceptor, so a new
     * safePass endpoint should be annotated the same way to be grouped with these.
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("safePass/getEmailVc")
    Observable<SdkHttpResult> getEmailVc(@Body RequestBody requestBody);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("safePass/setUserSafePass")
    Observable<SdkHttpResult> setUserSafePass(@Body RequestBody requestBody);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("safePass/closeBySafePass")
    Observable<SdkHttpResult> closeBySafePass(@Body RequestBody requestBody);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("safePass/modifySafePassword")
    Observable<SdkHttpResult> modifySafePassword(@Body RequestBody requestBody);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("safePass/checkSafePassword")
    Observable<SdkHttpResult> checkSafePassword(@Body RequestBody requestBody);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("safePass/getUserSafePassStatus")
    Observable<SdkHttpResult> getUserSafePassStatus(@Body RequestBody requestBody);

    /**
     * SecurityPwdManager sends userid, serverid and paylevel here, and only from its deprecated
     * isSecurityPwdNeedCheck method.
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("safePass/isNeedSpCheck")
    Observable<SdkHttpResult> isNeedSpCheck(@Body RequestBody requestBody);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    @POST("safePass/closeByEmailVc")
    Observable<SdkHttpResult> closeByEmailVc(@Body RequestBody requestBody);
}
