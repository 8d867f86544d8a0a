/*
 * Unlike Play Billing, whose build() rejects a missing purchase token, this stub builds without
 * checking it.
 */
package com.android.billingclient.api;

/** Stand-in for Play Billing 3.x's AcknowledgePurchaseParams (see BillingClient): the purchase token. */
public class AcknowledgePurchaseParams {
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

        public AcknowledgePurchaseParams build() {
            AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();
            params.purchaseToken = purchaseToken;
            return params;
        }
    }
}
