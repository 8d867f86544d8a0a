/*
 * Contract for one API call: a subclass builds its Observable from the shared ReportApi service
 * and exposes the parameters it sends.
 */
package com.ixriza.ctk.http;

import com.ixriza.ctk.http.report.ReportApi;

import io.reactivex.Observable;

import java.util.Map;

public abstract class ApiRequest {

    public abstract Observable<ApiResponse> request(ReportApi apiService);

    public abstract Map<String, Object> getParams();

}
