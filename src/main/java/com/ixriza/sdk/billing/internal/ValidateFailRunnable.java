/*
 * Runnable that reports code 8 straight to the billing flow's purchase callback; ErrorMessages
 * maps that code to the subscription-already-owned text.
 */
package com.ixriza.sdk.billing.internal;

class ValidateFailRunnable implements Runnable {

    final BillingValidateFlow validateFlow;

    ValidateFailRunnable(BillingValidateFlow validateFlow) {
        this.validateFlow = validateFlow;
    }

    @Override
    public void run() {
        validateFlow.billingFlow.purchaseCallback.onComplete(8);
    }
}
