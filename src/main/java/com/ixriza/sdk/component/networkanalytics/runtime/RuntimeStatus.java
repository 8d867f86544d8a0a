/*
 * Immutable record of one probe run, built by PingTask per target. Its cost covers the whole
 * probe, so a failed ping command followed by the isReachable fallback is counted as one figure.
 */
package com.ixriza.sdk.component.networkanalytics.runtime;

/**
 * How one probe actually ran: the tool used, its exit value and how long it took. Kept beside the
 * probe results so a bad result can be told apart from a probe that could not run.
 */
public class RuntimeStatus {
    /**
     * Values stored in method; they tell which of PingTask's two probes produced the packages.
     */
    public static final String METHOD_PING = "ping";
    public static final String METHOD_REACHABLE = "isReachable";

    private final String target;
    private final String method;
    /**
     * For METHOD_PING PingTask only ever stores 0 or 1 here, because any other exit value leads to
     * the fallback.
     */
    private final int exitValue;
    private final long costMillis;

    /**
     * @param exitValue process exit value for METHOD_PING, 0 for METHOD_REACHABLE
     */
    public RuntimeStatus(String target, String method, int exitValue, long costMillis) {
        this.target = target;
        this.method = method;
        this.exitValue = exitValue;
        this.costMillis = costMillis;
    }

    @Override
    public String toString() {
        return "RuntimeStatus{" +
                "target='" + target + '\'' +
                ", method='" + method + '\'' +
                ", exitValue=" + exitValue +
                ", costMillis=" + costMillis +
                '}';
    }
}
