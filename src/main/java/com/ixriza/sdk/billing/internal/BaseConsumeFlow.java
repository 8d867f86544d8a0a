/*
 * Abstract consume step for a channel. consume forwards the purchase wrapper, the cost and the
 * callback unchanged to the subclass's onConsume, and the owning billing flow is kept for the
 * subclass to use.
 */
package com.ixriza.sdk.billing.internal;

abstract class BaseConsumeFlow<T> {

    protected static final int RESULT_STATE_ERROR = -1;
    protected BaseBillingFlow billingFlow;

    BaseConsumeFlow(BaseBillingFlow billingFlow) {
        this.billingFlow = billingFlow;
    }

    void consume(BasePurchaseWrapper<T> purchaseWrapper, int cost, ConsumeCallback callback) {
        onConsume(purchaseWrapper, cost, callback);
    }

    abstract void onConsume(BasePurchaseWrapper<T> purchaseWrapper, int cost, ConsumeCallback callback);

}
