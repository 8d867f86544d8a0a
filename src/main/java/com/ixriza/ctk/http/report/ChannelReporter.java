/*
 * Reporter for the "channel" event type: it names the type for BaseReporter and posts the built
 * body through ReportApi.reportChannel.
 */
package com.ixriza.ctk.http.report;

import io.reactivex.Observable;

import com.ixriza.ctk.http.ApiResponse;

import okhttp3.RequestBody;

public class ChannelReporter extends BaseReporter {

    @Override
    public Observable<ApiResponse> sendRequest(ReportApi api, RequestBody requestBody) {
        return api.reportChannel(requestBody);
    }

    @Override
    public String getWhatName() {
        return "channel";
    }
}
