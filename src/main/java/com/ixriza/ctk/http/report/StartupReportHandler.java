/*
 * Reporter named "startup" that posts through ReportApi.reportStartup; ReportDispatcher links it
 * after sdk and before the error reporter.
 */
package com.ixriza.ctk.http.report;

import com.ixriza.ctk.http.ApiResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public class StartupReportHandler extends BaseReporter {
	@Override
	public Observable<ApiResponse> sendRequest(ReportApi service, RequestBody body) {
		return service.reportStartup(body);

	}

	@Override
	public String getWhatName() {
		return "startup";
	}
}
