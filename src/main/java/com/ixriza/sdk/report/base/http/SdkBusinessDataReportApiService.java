package com.ixriza.sdk.report.base.http;

import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.report.base.KafkaReportHttpResultModel;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Business data reports: to the "dataReport" host, and to the "kafkaReport" host.
 */
public interface SdkBusinessDataReportApiService {

    /**
     * Body: appid, name, body (encoded data), timestamp, sign.
     */
    @POST("v1/data/report")
    Observable<SdkHttpResult> businessDataReport(@Body RequestBody body);

    /**
     * JSON body: topic, time, sign, data {when, where, what, cxt, whom}.
     */
    @POST("v1/kafka/report")
    Observable<KafkaReportHttpResultModel> reportToKafka(@Body RequestBody body);
}
