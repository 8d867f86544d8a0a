/*
 * Adapts Google Play Purchase objects to the SDK's BasePurchaseWrapper, exposing order id,
 * original JSON, signature and SKU. Two converters wrap lists of purchases: one only tags them
 * with a product type, and the other also attaches the matching PayInfo.
 */
package com.ixriza.sdk.billing.internal;

import com.android.billingclient.api.Purchase;
import com.ixriza.sdk.billing.model.PayInfo;

import java.util.ArrayList;
import java.util.List;

class GooglePurchaseWrapper extends BasePurchaseWrapper<Purchase> {

    GooglePurchaseWrapper(Purchase purchase) {
        super(purchase);
    }

    @Override
    public String getOrderId() {
        return purchase.getOrderId();
    }

    @Override
    public String getReceiptData() {
        return purchase.getOriginalJson();
    }

    @Override
    public String getSignature() {
        return purchase.getSignature();
    }

    @Override
    public String getProductId() {
        return purchase.getSku();
    }

    /**
     * Tags every purchase with the same product type and attaches no PayInfo; a null list returns
     * null rather than an empty list.
     */
    static List<BasePurchaseWrapper<Purchase>> convert(List<Purchase> list, int productType) {
        if (list != null) {
            List<BasePurchaseWrapper<Purchase>> newList = new ArrayList<>(list.size() * 2);
            BasePurchaseWrapper<Purchase> googleWrapper;
            for (Purchase purchase : list) {
                googleWrapper = new GooglePurchaseWrapper(purchase);
                googleWrapper.setProductType(productType);
                newList.add(googleWrapper);
            }
            return newList;
        }
        return null;
    }

    /**
     * Each purchase gets the first PayInfo whose productId equals its SKU, or null when none
     * matches; a null input list returns null.
     */
    static List<BasePurchaseWrapper<Purchase>> convert(List<Purchase> list, List<PayInfo> payInfoList, int productType) {
        if (list != null) {
            List<BasePurchaseWrapper<Purchase>> newList = new ArrayList<>(list.size() * 3 / 2);
            BasePurchaseWrapper<Purchase> googleWrapper;
            for (Purchase purchase : list) {
                PayInfo payInfo = null;
                if (payInfoList != null) {
                    for (PayInfo temp : payInfoList) {
                        if (purchase.getSku().equals(temp.getProductId())) {
                            payInfo = temp;
                            break;
                        }
                    }
                }
                googleWrapper = new GooglePurchaseWrapper(purchase);
                googleWrapper.setProductType(productType);
                googleWrapper.setPayInfo(payInfo);
                newList.add(googleWrapper);
            }
            return newList;
        }
        return null;
    }
}
