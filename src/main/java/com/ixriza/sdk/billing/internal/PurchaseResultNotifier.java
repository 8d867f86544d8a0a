/*
 * Runnable that finishes a purchase attempt for the validate flow. When purchaseSuccess is true,
 * an owned subscription (product type 1) is answered with code 8, and anything else starts the
 * purchase with currentPayInfo. When it is false, the single collected result code is passed to
 * the purchase callback, or 100 if there isn't exactly one.
 */
package com.ixriza.sdk.billing.internal;

class PurchaseResultNotifier implements Runnable {

    final BillingValidateFlow validateFlow;
    final boolean purchaseSuccess;

    PurchaseResultNotifier(BillingValidateFlow validateFlow, boolean purchaseSuccess) {
        this.validateFlow = validateFlow;
        this.purchaseSuccess = purchaseSuccess;
    }

    @Override
    public void run() {
        if (purchaseSuccess) {
            if (validateFlow.currentPayInfo != null
                    && validateFlow.currentPayInfo.getProductType() == 1) {
                // 订阅商品已拥有
                validateFlow.billingFlow.purchaseCallback.onComplete(8);
            } else {
                // currentPayInfo reaches purchase even when it is null, because the null check
                // above only selects the subscription branch.
                validateFlow.billingFlow.purchase(validateFlow.currentPayInfo);
            }
        } else {
            // Only a list with exactly one entry counts as a result code; a null, empty or
            // multi-entry list gives the generic 100.
            if (validateFlow.resultList != null && validateFlow.resultList.size() == 1) {
                validateFlow.billingFlow.purchaseCallback.onComplete((Integer) validateFlow.resultList.get(0));
            } else {
                validateFlow.billingFlow.purchaseCallback.onComplete(100);
            }
        }
    }
}
