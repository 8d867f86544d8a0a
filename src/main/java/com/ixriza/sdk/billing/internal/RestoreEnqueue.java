/*
 * Offers a new restore flow, created with null and false, to the billing flow's restore queue. It
 * logs and notifies the restore loop only if the offer is accepted; a rejected offer is dropped
 * silently.
 */
package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.component.util.LogUtil;

class RestoreEnqueue implements Runnable {

    final BaseBillingFlow flow;

    RestoreEnqueue(BaseBillingFlow flow) {
        this.flow = flow;
    }

    @Override
    public void run() {
        if (flow.restoreQueue.offer(flow.createRestoreFlow(null, false))) {
            LogUtil.e("补单队列（doRestoreTransaction）：" + flow.restoreQueue.size());
            flow.notifyRestore();
        }
    }
}
