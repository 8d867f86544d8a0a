/*
 * Reporter named "error" that posts the built body through ReportApi.reportError; ReportDispatcher
 * places it last in the chain.
 */
package com.ixriza.ctk.http.report;

import com.ixriza.ctk.http.ApiResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public class ErrorReportHandler extends BaseReporter{
	@Override
	public Observable<ApiResponse> sendRequest(ReportApi service, RequestBody body) {
		return service.reportError(body);
	}

	@Override
	public String getWhatName() {
		return "error";
	}
}
