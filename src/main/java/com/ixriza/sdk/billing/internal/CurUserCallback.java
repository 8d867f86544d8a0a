/*
 * Receives the current-user string from the billing manager, stores it on the pay info and
 * releases whichever thread waits on the shared latch.
 */
package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.util.LogUtil;

import java.util.concurrent.CountDownLatch;

class CurUserCallback implements BillingManager.BizInfoCallback {

    final BillingValidateFlow validateFlow;
    final PayInfo payInfo;
    final CountDownLatch latch;

    CurUserCallback(BillingValidateFlow validateFlow, PayInfo payInfo, CountDownLatch latch) {
        this.validateFlow = validateFlow;
        this.payInfo = payInfo;
        this.latch = latch;
    }

    @Override
    public void onBizInfoResponse(String curUser) {
        LogUtil.e("curUser:" + curUser);
        try {
            payInfo.setCurUser(curUser);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Counting down in finally releases the waiter even when setCurUser throws, so it is
            // not left blocked on this callback.
            latch.countDown();
        }
    }
}
