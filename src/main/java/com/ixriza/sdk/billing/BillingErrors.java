/*
 * Holds a shared string constant naming the Google configuration error.
 */
package com.ixriza.sdk.billing;

public class BillingErrors {
    public static final String googleConfigError = "GoogleConfigError";
}
