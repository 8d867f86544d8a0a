/*
 * Handles the outcome of consuming a purchase. On success it reports code 0 to the validate flow
 * and deletes the cached order. On failure it reports the error and asks the validate flow to
 * consume again. Once no retries remain, it sends a fatal report and completes with the generic
 * code 100.
 */
package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.billing.BillingReporter;

import java.util.HashMap;
import java.util.Map;

class ConsumeRetryCallback implements ConsumeCallback {

    final BillingValidateFlow validateFlow;
    final BasePurchaseWrapper purchaseWrapper;
    final int retryCount;
    final BaseConsumeFlow consumeFlow;
    final boolean allowRetry;

    ConsumeRetryCallback(BillingValidateFlow validateFlow, BasePurchaseWrapper purchaseWrapper, int retryCount,
                         BaseConsumeFlow consumeFlow, boolean allowRetry) {
        this.validateFlow = validateFlow;
        this.purchaseWrapper = purchaseWrapper;
        this.retryCount = retryCount;
        this.consumeFlow = consumeFlow;
        this.allowRetry = allowRetry;
    }

    @Override
    public void onComplete(boolean success, int errorCode) {
        int code;
        if (success) {
            code = 0;
            // 校验成功，回调开发者支付成功
            validateFlow.notifyComplete(code);
            // The cached order is deleted only on this success path, so every failure branch
            // leaves it in the cache.
            validateFlow.billingFlow.deleteCache(purchaseWrapper.getOrderId());
        } else {
            // Capacity 3 with load factor 1 holds the three report entries without a resize.
            Map<String, Object> map = new HashMap<>(3, 1);
            map.put(PayReport.ParamKey.TRANSACTION_SN, purchaseWrapper.getOrderId());
            map.put("retryCount", retryCount);
            map.put("code", errorCode);
            BillingReporter.reportInfo(PayReport.FailReason.CONSUME_FAIL, map);
            code = errorCode;
            // From a start of 0, the first failure re-runs the consume with retryCount 1, and a
            // second failure falls to the else branch. That gives one retry in total.
            if (retryCount < 1) {
                // 重试1次
                validateFlow.doConsumeFlow(consumeFlow, purchaseWrapper, retryCount + 1, allowRetry);
            } else {
                BillingReporter.reportFatal(purchaseWrapper.getProductType(), purchaseWrapper.getProductId(),
                        purchaseWrapper.getOrderId(), code, "", null,
                        PayReport.FailReason.CONSUME_FAILED);
                // The validate flow gets 100 here, not the channel's errorCode; errorCode only
                // goes into the fatal report.
                validateFlow.notifyComplete(100);
            }
        }
    }
}
