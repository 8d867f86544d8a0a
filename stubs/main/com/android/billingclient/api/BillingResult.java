package com.android.billingclient.api;

/** Stand-in for Play Billing 3.x's BillingResult (see BillingClient): a response code and message. */
public final class BillingResult {
    private final int responseCode;

    private BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    static BillingResult of(int responseCode) {
        return new BillingResult(responseCode);
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Always empty in this stub, unlike Play Billing, where it returns the debug message the
     * result was built with.
     */
    public String getDebugMessage() {
        return "";
    }
}
