/*
 * Reporter for the "activate" event type: BaseReporter packs and batches the events, and this
 * class only supplies the type name and posts the body through ReportApi.reportActivate.
 */
package com.ixriza.ctk.http.report;

import io.reactivex.Observable;

import com.ixriza.ctk.http.ApiResponse;

import okhttp3.RequestBody;

public class ActivateReporter extends BaseReporter {

    @Override
    public Observable<ApiResponse> sendRequest(ReportApi api, RequestBody requestBody) {
        return api.reportActivate(requestBody);
    }

    @Override
    public String getWhatName() {
        return "activate";
    }
}
