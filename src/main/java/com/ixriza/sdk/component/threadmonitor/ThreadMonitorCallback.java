/*
 * Hook for IxriZaThreadMonitor; at most one of its methods is ever called, and monitoring has
 * stopped by then.
 */
package com.ixriza.sdk.component.threadmonitor;

import java.util.Map;

/**
 * Receives what IxriZaThreadMonitor finds; called on the monitor's own thread.
 */
public interface ThreadMonitorCallback {
    /**
     * The live thread count passed the warning line; the map tells the counts and the busiest
     * thread names.
     */
    void onLimitTriggered(Map<String, String> map);

    void onError(Throwable throwable);
}
