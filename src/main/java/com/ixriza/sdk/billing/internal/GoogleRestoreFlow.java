/*
 * Collects purchases that still need handling so BaseRestoreFlow can finish them. It asks the
 * shared BillingClient for owned purchases, tags each one as in-app (0) or subscription (1), and
 * drops subscriptions that are already acknowledged. The result of one call is therefore a list
 * that may be empty, or null when the store returned nothing at all.
 */
package com.ixriza.sdk.billing.internal;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.Purchase;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class GoogleRestoreFlow extends BaseRestoreFlow<Purchase> {

    private BillingClient billingClient;

    GoogleRestoreFlow(BaseBillingFlow billingFlow, PayInfo payInfo, boolean launchPay, BillingClient billingClient) {
        super(billingFlow, payInfo, launchPay);
        this.billingClient = billingClient;
    }

    @Override
    List<BasePurchaseWrapper<Purchase>> queryUnConsumedPurchases() {
        final List<BasePurchaseWrapper<Purchase>> list = new ArrayList<>();
        // When restore was started from a purchase, such as an already-owned item, only that
        // product's type is queried and its type tag is used for every result.
        if (launchPay && currentPayInfo != null) {
            String skuType = currentPayInfo.getProductType() == 0 ? SkuType.INAPP : SkuType.SUBS;
            List<Purchase> purchaseList = billingClient.queryPurchases(skuType).getPurchasesList();
            if (purchaseList != null && !purchaseList.isEmpty()) {
                List<BasePurchaseWrapper<Purchase>> googleWrapperList = GooglePurchaseWrapper.convert(purchaseList, currentPayInfo.getProductType());
                list.addAll(googleWrapperList);
            }
        } else {
            // Otherwise both stores are read, in-app first and subscriptions second, so in-app
            // entries come first in the list.
            List<Purchase> firstPurchaseList = billingClient.queryPurchases(SkuType.INAPP).getPurchasesList();
            if (firstPurchaseList != null && !firstPurchaseList.isEmpty()) {
                List<BasePurchaseWrapper<Purchase>> firstGoogleWrapperList = GooglePurchaseWrapper.convert(firstPurchaseList, 0);
                list.addAll(firstGoogleWrapperList);
            }
            List<Purchase> secondPurchaseList = billingClient.queryPurchases(SkuType.SUBS).getPurchasesList();
            if (secondPurchaseList != null && !secondPurchaseList.isEmpty()) {
                List<BasePurchaseWrapper<Purchase>> secondGoogleWrapperList = GooglePurchaseWrapper.convert(secondPurchaseList, 1);
                list.addAll(secondGoogleWrapperList);
            }
        }

        // null means the store returned no purchases; after filtering, the list can still end up
        // empty rather than null.
        if (list.size() <= 0) {
            return null;
        }

        //过滤掉已确认的订阅订单
        for (Iterator<BasePurchaseWrapper<Purchase>> iterator = list.iterator(); iterator.hasNext(); ) {
            BasePurchaseWrapper<Purchase> wrapper = iterator.next();
            // Only acknowledged subscriptions are removed; in-app purchases stay in the list
            // whether acknowledged or not.
            if (wrapper.getProductType() == 1 && wrapper.purchase.isAcknowledged()) {
                LogUtil.d("过滤已确认的订阅订单");
                iterator.remove();
            }
        }
        return list;
    }
}
