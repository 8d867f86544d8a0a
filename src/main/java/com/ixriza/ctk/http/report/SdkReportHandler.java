/*
 * Reporter named "sdk" that posts through ReportApi.reportSdk; ReportDispatcher links it after
 * channel and before startup.
 */
package com.ixriza.ctk.http.report;

import com.ixriza.ctk.http.ApiResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public class SdkReportHandler extends BaseReporter {
	@Override
	public Observable<ApiResponse> sendRequest(ReportApi service, RequestBody body) {
		return service.reportSdk(body);
	}

	@Override
	public String getWhatName() {
		return "sdk";
	}
}
