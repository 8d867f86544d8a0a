/*
 * Retrofit declarations of the three avatar POST calls; each takes a body that is already built
 * and emits the SDK's wrapped result.
 */
package com.ixriza.sdk.portrait;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The avatar requests, on the "avatar" host.
 */
interface AvatarApiService {
    /**
     * The body carries the player's ids plus the Base64 JPEG "image" and its "format".
     */
    @POST("v1/avatar/upload")
    Observable<SdkHttpResult> upload(@Body RequestBody body);

    @POST("v1/avatar/report")
    Observable<SdkHttpResult> report(@Body RequestBody body);

    @POST("v1/avatar/latest")
    Observable<SdkHttpResult> latest(@Body RequestBody body);
}
