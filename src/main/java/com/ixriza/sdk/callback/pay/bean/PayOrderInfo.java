/*
 * Plain holder for one order that the game hands to the SDK. Every field is set and read through
 * accessors with no checks, so unset strings stay null and unset numbers stay 0.
 */
package com.ixriza.sdk.callback.pay.bean;

/**
 * A game order for the SDK's own pay flow (IxriZaPay.pay).
 */
public class PayOrderInfo {
    private int goodId;
    private String goodName;
    /**
     * A float keeps about seven significant digits, so 12345.67 is stored as 12345.669921875.
     */
    private float amount;
    private String currency;

    public int getGoodId() {
        return goodId;
    }

    public void setGoodId(int goodId) {
        this.goodId = goodId;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
