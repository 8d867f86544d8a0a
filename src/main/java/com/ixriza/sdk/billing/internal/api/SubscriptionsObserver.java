/*
 * Delivers the subscription query result to the caller's callback. On success the response data is
 * parsed into a list of SubscriptionInfo and passed with true. A request failure or a parse
 * exception reports false with a null list.
 */
package com.ixriza.sdk.billing.internal.api;

import com.google.gson.Gson;
import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.model.SubscriptionInfo;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;

import java.util.List;

class SubscriptionsObserver extends SdkHttpResultObserver {

    final BillingApi outer;
    final IxriZaPayment.SubscriptionsCallback callback;

    SubscriptionsObserver(BillingApi outer, boolean debug, IxriZaPayment.SubscriptionsCallback callback) {
        super(debug);
        this.outer = outer;
        this.callback = callback;
    }

    @Override
    protected void onFailed(Throwable t) {
        callback.onSubscribedList(false, null);
    }

    @Override
    protected void onSuccess(String rspData) throws Exception {
        try {
            // Gson returns null for null or empty input, so the callback can receive true together
            // with a null list.
            List<SubscriptionInfo> list = new Gson()
                    .fromJson(rspData, new SubscriptionListType(this).getType());
            if (callback != null) {
                callback.onSubscribedList(true, list);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onSubscribedList(false, null);
        }
    }
}
