package com.ixriza.sdk.social.http;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The signed-in user's unread-message counts, each asked on its own host (body: userId);
 * rspData: {"unreadCount":n}.
 */
public interface MessageApiService {

    /** On the "community" host. */
    @POST("v1/community/unreadCount")
    Observable<SdkHttpResult> communityUnreadCount(@Body RequestBody body);

    /** On the "faq" host. */
    @POST("v1/support/unreadCount")
    Observable<SdkHttpResult> faqUnreadCount(@Body RequestBody body);

    /** On the "gameSupport" host. */
    @POST("v1/notice/unreadCount")
    Observable<SdkHttpResult> eventNoticeUnreadCount(@Body RequestBody body);
}
