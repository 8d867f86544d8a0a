package com.ixriza.sdk.social.http;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Social requests on the "sdkCommon" host.
 */
public interface SdkCommonApiService {

    /**
     * Sends the game player (role, gameUserId, serverId, avatar, ext); rspData is the community's
     * user info JSON.
     */
    @POST("v0.1/client/updateGameUser")
    Observable<SdkHttpResult> updateGameUser(@Body RequestBody body);
}
