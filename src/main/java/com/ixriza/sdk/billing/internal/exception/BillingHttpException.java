/*
 * Carries no code or cause; the message alone tells the cases apart.
 */
package com.ixriza.sdk.billing.internal.exception;

/**
 * A billing server call that failed ("http") or that the server marked as timed out ("timeout");
 * the validate chain retries it once.
 */
public class BillingHttpException extends Exception {

    public BillingHttpException(String message) {
        super(message);
    }
}
