/*
 * Adds a prepared restore flow to the billing flow's queue with a blocking put, then notifies the
 * restore loop and logs the queue size.
 */
package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.component.util.LogUtil;

class RestoreSubmit implements Runnable {

    final BaseBillingFlow billingFlow;
    final BaseRestoreFlow restoreFlow;

    RestoreSubmit(BaseBillingFlow billingFlow, BaseRestoreFlow restoreFlow) {
        this.billingFlow = billingFlow;
        this.restoreFlow = restoreFlow;
    }

    @Override
    public void run() {
        try {
            billingFlow.restoreQueue.put(restoreFlow);
            billingFlow.notifyRestore();
        } catch (InterruptedException e) {
            // If put is interrupted, the flow is not queued, but the loop is still notified and
            // the size is logged.
            billingFlow.notifyRestore();
        }

        LogUtil.e("补单队列（submitRestoreFlow）：" + billingFlow.restoreQueue.size());
    }
}
