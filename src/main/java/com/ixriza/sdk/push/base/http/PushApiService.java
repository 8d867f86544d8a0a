package com.ixriza.sdk.push.base.http;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Push server requests on the "push" host.
 */
public interface PushApiService {

    /**
     * Registers the device token for the user (body from PushRequestHelper.buildRegisterBody).
     */
    @POST("v1/device/register")
    Observable<SdkHttpResult> registerDevice(@Body RequestBody body);

    /**
     * Tells that a push was opened (userid, deviceid, devicetoken, msginfo).
     */
    @POST("v1/message/open")
    Observable<SdkHttpResult> messageOpen(@Body RequestBody body);
}
