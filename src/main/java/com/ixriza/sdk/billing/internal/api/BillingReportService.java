package com.ixriza.sdk.billing.internal.api;

import com.ixriza.sdk.report.base.KafkaReportHttpResultModel;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit service of the Kafka report host for billing events (topic sdk_pay).
 */
interface BillingReportService {

    /**
     * JSON body: topic, time, sign, data {when, where, what, cxt, whom}.
     */
    @POST("v1/kafka/report")
    Observable<KafkaReportHttpResultModel> reportToKafka(@Body RequestBody body);
}
