/*
 * Finds a channel's unconsumed purchases and attaches to each the PayInfo cached under its order
 * id. It reports each one as a replenishment event, then starts validation through a validator
 * created by the billing flow. The boolean from execute tells BaseBillingFlow.processRestore
 * whether to wait for processNext.
 */
package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.internal.repository.CacheManager;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.core.util.GsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class BaseRestoreFlow<T> {

    protected BaseBillingFlow billingFlow;
    protected PayInfo currentPayInfo;
    protected boolean launchPay;

    public BaseRestoreFlow(BaseBillingFlow billingFlow, PayInfo payInfo, boolean launchPay) {
        this.billingFlow = billingFlow;
        this.currentPayInfo = payInfo;
        this.launchPay = launchPay;
    }

    boolean execute() {
        boolean result = false;
        List<BasePurchaseWrapper<T>> list = queryUnConsumedPurchases();
        // A null or empty list skips the loop and returns false. Validation below still runs in
        // that case, with the list as returned plus currentPayInfo and launchPay.
        if (list != null && list.size() > 0) {
            for (BasePurchaseWrapper<T> purchaseWrapper : list) {
                PayInfo payInfo = GsonUtil.fromJsonStr(CacheManager.getInstance().query(purchaseWrapper.getOrderId()), PayInfo.class);
                purchaseWrapper.setPayInfo(payInfo);
                // Reporting happens per order before validation starts, so every unconsumed
                // purchase is reported even if validation later fails.
                report(purchaseWrapper.getOrderId(), payInfo);
            }
            result = true;
        }
        BillingValidateFlow<T> validateFlow = billingFlow.createValidateFlow(this);
        validateFlow.validate(list, this.currentPayInfo, launchPay);
        return result;
    }

    private void report(String orderId, PayInfo payInfo) {
        Map<String, Object> valuesMap = new HashMap<>();
        valuesMap.put("transactionsn", orderId);
        // Without cached info, each field is filled with an empty string, so the event carries the
        // same seven keys either way.
        if (payInfo != null) {
            valuesMap.put("paychannel", payInfo.getPayChannel());
            valuesMap.put("gameorderid", payInfo.getGameOrderSn());
            valuesMap.put("goodid", payInfo.getGoodsId());
            valuesMap.put("goodamount", payInfo.getGoodsAmount());
            valuesMap.put("productid", payInfo.getProductId());
            valuesMap.put("paidamount", payInfo.getPaidAmount());

        } else {
            valuesMap.put("paychannel", "");
            valuesMap.put("gameorderid", "");
            valuesMap.put("goodid", "");
            valuesMap.put("goodamount", "");
            valuesMap.put("productid", "");
            valuesMap.put("paidamount", "");
        }
        BillingReporter.reportKafka("replenishmentpay", valuesMap, payInfo);
    }

    abstract List<BasePurchaseWrapper<T>> queryUnConsumedPurchases();

}
