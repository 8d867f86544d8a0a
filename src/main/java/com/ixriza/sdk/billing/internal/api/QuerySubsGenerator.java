/*
 * Supplies the subscription query to IxriZaHttp. Each generateObservable call builds a request
 * body from the params map and posts it to iap/subQuery through BillingApi's Retrofit service.
 */
package com.ixriza.sdk.billing.internal.api;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;

import java.util.Map;

class QuerySubsGenerator implements IAsyncObservableGenerator<SdkHttpResult> {

    final BillingApi outer;
    final Map params;

    QuerySubsGenerator(BillingApi outer, Map params) {
        this.outer = outer;
        this.params = params;
    }

    @Override
    public Observable<SdkHttpResult> generateObservable() {
        return outer.apiService.querySubs(RequestBodies.createReportBody(params));
    }
}
