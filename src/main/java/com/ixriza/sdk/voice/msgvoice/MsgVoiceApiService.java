package com.ixriza.sdk.voice.msgvoice;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The voice file server ("voice" host). Every call is signed with
 * md5("appid=&lt;id&gt;&amp;timestamp=&lt;ms&gt;" + app key).
 */
public interface MsgVoiceApiService {

    /** Uploads one recording (part "file"); rspData {fileid}. */
    @Multipart
    @POST("file/upload")
    Observable<SdkHttpResult> upload(@Query("appid") String appid, @Query("timestamp") String timestamp,
                                     @Query("sign") String sign, @Part MultipartBody.Part file);

    /** Asks where a file can be fetched; rspData {url}. */
    @GET("file/download")
    Observable<SdkHttpResult> download(@Query("appid") String appid, @Query("timestamp") String timestamp,
                                       @Query("fileid") String fileid, @Query("sign") String sign);
}
