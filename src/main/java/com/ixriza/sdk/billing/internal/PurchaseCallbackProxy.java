/*
 * Wraps the caller's purchase callback so that every completion first hides the loading dialog.
 * The short onComplete(int) form looks up the message text for the code from ErrorMessages before
 * forwarding.
 */
package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.billing.IxriZaPayment;

class PurchaseCallbackProxy implements IxriZaPayment.PurchaseCallback {

    private IxriZaPayment.PurchaseCallback origin;
    private Loading loading;

    PurchaseCallbackProxy(IxriZaPayment.PurchaseCallback origin, Loading loading) {
        this.origin = origin;
        this.loading = loading;
    }

    @Override
    public void onInit() {
        origin.onInit();
    }

    /**
     * Used by the billing flows with numeric codes only; the message comes from ErrorMessages.
     */
    void onComplete(int code) {
        String message = ErrorMessages.getErrorMessage(code);
        this.onComplete(code, message);
    }

    @Override
    public final void onComplete(int code, String message) {
        // Runs before forwarding, so the dialog is hidden on every result, success or failure.
        loading.hideDialog();
        origin.onComplete(code, message);
    }

    @Override
    public void requestBizInfo() {
        origin.requestBizInfo();
    }
}
