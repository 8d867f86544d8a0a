package com.ixriza.sdk.billing.internal;

/**
 * 消耗订单流程回调
 */
interface ConsumeCallback {
    /**
     * 消耗订单回调
     * @param success 消耗订单是否成功
     */
    void onComplete(boolean success, int consumeType);
}
