/*
 * Observer for billing report calls that only signals success: onSuccess runs the callback's
 * onSuccess when a callback was given. This class adds no failure handling of its own.
 */
package com.ixriza.sdk.billing.internal.api;

import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.report.base.http.KafkaReportHttpResultObserver;

class ReportObserver extends KafkaReportHttpResultObserver {

    final BillingApi outer;
    final BillingReporter.Callback callback;

    ReportObserver(BillingApi outer, boolean debug, BillingReporter.Callback callback) {
        super(debug);
        this.outer = outer;
        this.callback = callback;
    }

    @Override
    protected void onSuccess(String rspData) throws Exception {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
