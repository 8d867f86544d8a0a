/*
 * Runs processRestore over and over on its own thread. An InterruptedException is swallowed and
 * the loop carries on, so interrupts do not stop it.
 */
package com.ixriza.sdk.billing.internal;

/**
 * 补单循环任务
 */

class RestoreLoop implements Runnable {

    final BaseBillingFlow flow;

    RestoreLoop(BaseBillingFlow flow) {
        this.flow = flow;
    }

    @Override
    public void run() {
        while (true) {
            try {
                flow.processRestore();
            } catch (InterruptedException ignored) {
            }
        }
    }
}
