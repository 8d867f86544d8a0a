package com.ixriza.sdk.billing.internal.api;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit API service for billing operations
 */
interface BillingApiService {

    /**
     * 二次校验(订单补单请求)
     */
    @POST("iap/verify")
    Observable<SdkHttpResult> requestValidate(@Body RequestBody requestBody);

    /**
     * 二次校验(订阅订单补单请求)
     */
    @POST("iap/subscription")
    Observable<SdkHttpResult> requestValidateForSubs(@Body RequestBody body);

    /**
     * 请求订阅信息
     */
    @POST("iap/subQuery")
    Observable<SdkHttpResult> querySubs(@Body RequestBody body);
}
