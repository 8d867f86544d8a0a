/*
 * RxJava mapping step that stores the current purchase's pay info, serialized with
 * OrderCache.toJson, in the billing flow's cache under the incoming order id. It then returns that
 * same order id, so the next operator in the chain receives it unchanged.
 */
package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.billing.model.OrderCache;

import io.reactivex.functions.Function;

class CacheSaveMapper implements Function {

    final BillingValidateFlow validateFlow;
    final BasePurchaseWrapper purchaseWrapper;

    CacheSaveMapper(BillingValidateFlow validateFlow, BasePurchaseWrapper purchaseWrapper) {
        this.validateFlow = validateFlow;
        this.purchaseWrapper = purchaseWrapper;
    }

    @Override
    public Object apply(Object input) throws Exception {
        return saveOrderCache((String) input);
    }

    public Object saveOrderCache(String orderId) throws Exception {
        validateFlow.billingFlow.saveCache(orderId, OrderCache.toJson(purchaseWrapper.getPayInfo()));
        return orderId;
    }
}
