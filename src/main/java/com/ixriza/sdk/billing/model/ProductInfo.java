/*
 * Built once by the constructor with no getters or setters, so its values reach the game only
 * through JSON serialization, and renaming a field changes what the game receives.
 */
package com.ixriza.sdk.billing.model;

/**
 * A product from the store, sent to the game as JSON: the field names are the contract.
 */
public class ProductInfo {

    private String currency;
    /** The price formatted by the store, with its currency sign. */
    private String localCurrency;
    /** The price in major units, two decimals. */
    private String price;
    private String id;
    private String title;
    /** 0 in-app product, 1 subscription. */
    private int type;

    /**
     * Arguments are stored as given, with no formatting or checks.
     */
    public ProductInfo(String currency, String localCurrency, String price, String id, String title, int type) {
        this.currency = currency;
        this.localCurrency = localCurrency;
        this.price = price;
        this.id = id;
        this.title = title;
        this.type = type;
    }
}
