/*
 * Callback through which PingTask hands over a whole run at once; the two lists are index-aligned.
 */
package com.ixriza.sdk.component.networkanalytics.runtime.ping;

import com.ixriza.sdk.component.networkanalytics.runtime.RuntimeStatus;

import java.util.List;

public interface PingResultListener {

    /**
     * Called once per PingTask run, on the thread that ran it, with one result and one status per
     * target in target order.
     */
    void onPingFinish(List<PingResult> results, List<RuntimeStatus> runtimeStatuses);
}
