/*
 * No setter or constructor: status is filled in when the server's JSON is parsed.
 */
package com.ixriza.sdk.billing.model;

/**
 * rspData of the billing server's verify calls. Status 1, 2 and 4 let the order be consumed; 3
 * means the server's verification timed out.
 */
public class BillingHttpResult {

    private int status;

    public int getStatus() {
        return status;
    }
}
