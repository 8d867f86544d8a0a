/*
 * Completes a purchase with the Play Billing library, choosing consume or acknowledge by the
 * product type passed in cost. Every path ends in exactly one callback.onComplete: at once for
 * missing inputs or an already acknowledged purchase, otherwise from the library's async listener.
 * Success is true only for an OK response.
 */
package com.ixriza.sdk.billing.internal;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;

/**
 * Finishes a validated Google purchase: a consumable (type 0) is consumed, a subscription
 * (type 1) is acknowledged. The callback always gets the library's response code.
 */
class GoogleConsumeFlow extends BaseConsumeFlow<Purchase> {

    /**
     * Supplied by the creator; onConsume reports an error when it is null.
     */
    private final BillingClient billingClient;

    GoogleConsumeFlow(BaseBillingFlow billingFlow, BillingClient billingClient) {
        super(billingFlow);
        this.billingClient = billingClient;
    }

    /**
     * The caller passes the product type as {@code cost}.
     */
    @Override
    void onConsume(BasePurchaseWrapper<Purchase> purchaseWrapper, int cost, final ConsumeCallback callback) {
        Purchase purchase = purchaseWrapper.getPurchase();
        // Reports BaseConsumeFlow's RESULT_STATE_ERROR without calling the library.
        if (purchase == null || billingClient == null) {
            callback.onComplete(false, RESULT_STATE_ERROR);
            return;
        }
        // Only 0 takes the consume path; any other cost value is handled as a subscription.
        if (cost == 0) {
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.consumeAsync(params, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult result, String purchaseToken) {
                    // For example, OK gives (true, OK), and ITEM_NOT_OWNED gives (false,
                    // ITEM_NOT_OWNED).
                    callback.onComplete(result.getResponseCode() == BillingClient.BillingResponseCode.OK,
                            result.getResponseCode());
                }
            });
        } else if (purchase.isAcknowledged()) {
            // An acknowledged purchase needs no library call and counts as OK, so finishing the
            // same purchase again still succeeds.
            callback.onComplete(true, BillingClient.BillingResponseCode.OK);
        } else {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult result) {
                    callback.onComplete(result.getResponseCode() == BillingClient.BillingResponseCode.OK,
                            result.getResponseCode());
                }
            });
        }
    }
}
