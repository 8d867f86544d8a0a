/*
 * Wraps a channel's native purchase object of type T. Subclasses supply the order id, receipt,
 * signature and product id, and the wrapper also carries a product type and the PayInfo matched
 * from cache.
 */
package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.billing.model.PayInfo;

public abstract class BasePurchaseWrapper<T> {

    protected T purchase;
    private PayInfo payInfo;
    private int productType;

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public BasePurchaseWrapper(T purchase) {
        this.purchase = purchase;
    }

    public T getPurchase() {
        return purchase;
    }

    public abstract String getOrderId();

    public abstract String getReceiptData();

    public abstract String getSignature();

    public abstract String getProductId();

    public PayInfo getPayInfo() {
        // This getter never returns null: until setPayInfo stores a non-null value, callers get
        // PayInfo.empty().
        if (payInfo == null) {
            return PayInfo.empty();
        }
        return payInfo;
    }

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }
}
