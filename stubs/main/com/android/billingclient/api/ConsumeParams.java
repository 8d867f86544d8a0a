/*
 * As in AcknowledgePurchaseParams, build() here accepts a null purchase token, which the library's
 * builder rejects.
 */
package com.android.billingclient.api;

/** Stand-in for Play Billing 3.x's ConsumeParams (see BillingClient): the purchase token. */
public class ConsumeParams {
    private String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            ConsumeParams params = new ConsumeParams();
            params.purchaseToken = purchaseToken;
            return params;
        }
    }
}
