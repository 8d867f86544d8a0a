/*
 * No constructor or setters: the fields are filled by parsing the server's answer.
 */
package com.ixriza.sdk.billing.model;

/**
 * One subscription as the billing server's iap/subQuery answers it; passed on to the game as JSON.
 */
public class SubscriptionInfo {

    private String productId;
    private int status;
    private long expireTime;
}
