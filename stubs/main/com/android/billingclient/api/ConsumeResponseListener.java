package com.android.billingclient.api;

/** Stand-in for Play Billing 3.x's ConsumeResponseListener (see BillingClient). */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
