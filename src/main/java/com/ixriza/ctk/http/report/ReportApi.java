/*
 * Retrofit service interface: each method POSTs a prebuilt RequestBody to a path relative to the
 * Retrofit base URL and returns the response as an RxJava Observable<ApiResponse>. The paths share
 * an apiauth prefix and a 1.0.0 version segment and differ in the report name and the final
 * segment. Each reporter calls one endpoint, e.g. ActivateReporter uses reportActivate and
 * ClientReporter uses reportClient, through the instance passed to ApiRequest.request.
 */
package com.ixriza.ctk.http.report;

import io.reactivex.Observable;

import com.ixriza.ctk.http.ApiResponse;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ReportApi {

    /**
     * In the run.* group the last segment is an action (list, check or sync) rather than an event
     * type.
     */
    @POST("apiauth/ixriza.data.report.run.sip/1.0.0/list")
    Observable<ApiResponse> postRunSipList(@Body RequestBody body);

    @POST("apiauth/ixriza.data.report.run.sip/1.0.0/check")
    Observable<ApiResponse> postRunSipCheck(@Body RequestBody body);

    @POST("apiauth/ixriza.data.report.run.time/1.0.0/sync")
    Observable<ApiResponse> postRunTimeSync(@Body RequestBody body);

    @POST("apiauth/ixriza.data.report.run.event/1.0.0/list")
    Observable<ApiResponse> postRunEventList(@Body RequestBody body);

    /**
     * In the report.log group the last segment names the event type; for activate and channel it
     * matches the value the reporters return from getWhatName.
     */
    @POST("apiauth/ixriza.data.report.log/1.0.0/launch")
    Observable<ApiResponse> reportLaunch(@Body RequestBody body);

    @POST("apiauth/ixriza.data.report.log/1.0.0/activate")
    Observable<ApiResponse> reportActivate(@Body RequestBody body);

    @POST("apiauth/ixriza.data.report.log/1.0.0/login")
    Observable<ApiResponse> reportLogin(@Body RequestBody body);

    @POST("apiauth/ixriza.data.report.log/1.0.0/online")
    Observable<ApiResponse> reportOnline(@Body RequestBody body);

    @POST("apiauth/ixriza.data.report.log/1.0.0/guide")
    Observable<ApiResponse> reportGuide(@Body RequestBody body);

    @POST("apiauth/ixriza.data.report.log/1.0.0/channel")
    Observable<ApiResponse> reportChannel(@Body RequestBody body);

    @POST("apiauth/ixriza.data.report.log/1.0.0/event")
    Observable<ApiResponse> reportEvent(@Body RequestBody body);

    @POST("apiauth/ixriza.data.report.log/1.0.0/sdk")
    Observable<ApiResponse> reportSdk(@Body RequestBody body);

    @POST("apiauth/ixriza.data.report.log/1.0.0/client")
    Observable<ApiResponse> reportClient(@Body RequestBody body);

    @POST("apiauth/ixriza.data.report.log/1.0.0/error")
    Observable<ApiResponse> reportError(@Body RequestBody body);

    @POST("apiauth/ixriza.data.report.log/1.0.0/startup")
    Observable<ApiResponse> reportStartup(@Body RequestBody body);
}
