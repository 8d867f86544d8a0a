/*
 * Retrofit declaration of the order POST; @Url makes the given full address replace the base URL
 * for this one call.
 */
package com.ixriza.sdk.pay.base;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The H5 pay page, a whole URL (the "pay_web" host), which takes an order and answers its pay status.
 */
interface PayApiService {
    @POST
    Observable<SdkHttpResult> pay(@Url String payPageUrl, @Body RequestBody body);
}
