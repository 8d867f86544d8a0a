package com.ixriza.sdk.social.http;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Support (FAQ) requests on the "faq" host.
 */
public interface FAQApiService {

    /**
     * rspData: {"showAid":true|false}, whether the support entry shows.
     */
    @POST("v1/aid/isShowAid")
    Observable<SdkHttpResult> isShowAid(@Body RequestBody body);

    /**
     * Records a user action (userId, device, action, source, customParam).
     */
    @POST("v1/action/audit")
    Observable<SdkHttpResult> actionAudit(@Body RequestBody body);
}
