/*
 * Retrofit declaration of one POST call that sends a prepared request body and emits the server's
 * wrapped reply as an Observable.
 */
package com.ixriza.sdk.component.updater.internal;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The update info request, on the "sdkCommon" host.
 */
public interface UpdateApiService {
    @POST("v1/game/update/info")
    Observable<SdkHttpResult> getUpdateInfo(@Body RequestBody body);
}
