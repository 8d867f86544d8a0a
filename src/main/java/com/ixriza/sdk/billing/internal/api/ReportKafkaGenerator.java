/*
 * Builds the report call each time IxriZaHttp asks for an observable. A report service from
 * ApiServiceFactory receives a Kafka body made from the sdk_pay module, the event name, the
 * parameter map and the pay info.
 */
package com.ixriza.sdk.billing.internal.api;

import com.ixriza.sdk.billing.internal.PayReport;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.report.base.KafkaReportHttpResultModel;

import io.reactivex.Observable;

import java.util.Map;

/**
 * Builds the report call for one billing event when IxriZaHttp subscribes.
 */
class ReportKafkaGenerator implements IAsyncObservableGenerator<KafkaReportHttpResultModel> {

    final BillingApi outer;
    final String event;
    final Map params;
    final PayInfo payInfo;

    ReportKafkaGenerator(BillingApi outer, String event, Map params, PayInfo payInfo) {
        this.outer = outer;
        this.event = event;
        this.params = params;
        this.payInfo = payInfo;
    }

    @Override
    public Observable<KafkaReportHttpResultModel> generateObservable() {
        // The body is built at call time from the stored map reference, so entries changed before
        // this call are included.
        return ApiServiceFactory.createReportService()
                .reportToKafka(RequestBodies.createKafkaReportBody(PayReport.SDK_PAY_MODULE, event, params, payInfo));
    }
}
