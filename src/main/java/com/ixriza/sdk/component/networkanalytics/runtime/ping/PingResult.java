/*
 * Collects the outcome of each package sent to one target and works out loss and delay figures
 * from that list on every call, with nothing cached. PingTask fills the list through addPackage
 * and may clear it through getPingPackages before refilling it, so every figure reflects the list
 * as it stands.
 */
package com.ixriza.sdk.component.networkanalytics.runtime.ping;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages sent to one IP. Delays are in milliseconds and are taken over answered packages
 * only; with no answer at all every delay is 0 and the loss rate is 1.
 */
public class PingResult {
    private final String targetIp;
    private final List<PingPackage> pingPackages = new ArrayList<>();

    public PingResult(String targetIp) {
        this.targetIp = targetIp;
    }

    public String getTargetIp() {
        return targetIp;
    }

    /**
     * Returns the live list, not a copy; PingTask clears it through this before falling back to
     * isReachable.
     */
    public List<PingPackage> getPingPackages() {
        return pingPackages;
    }

    /**
     * Package-private, so only classes in the ping package add entries.
     */
    void addPackage(PingPackage pingPackage) {
        pingPackages.add(pingPackage);
    }

    /**
     * 丢包率: lost packages / sent packages, from 0 to 1. Nothing sent counts as all lost.
     */
    public double lossRate() {
        if (pingPackages.isEmpty()) {
            return 1;
        }
        int lost = 0;
        for (PingPackage pingPackage : pingPackages) {
            if (!pingPackage.isSuccess()) {
                lost++;
            }
        }
        // Example: 4 packages with 1 lost give 1 / 4 = 0.25.
        return (double) lost / pingPackages.size();
    }

    public double maxDelay() {
        // Starting at 0 makes an all-lost result answer 0. Lost packages are skipped, so their
        // delay of 0 never counts.
        double max = 0;
        for (PingPackage pingPackage : pingPackages) {
            if (pingPackage.isSuccess() && pingPackage.getDelay() > max) {
                max = pingPackage.getDelay();
            }
        }
        return max;
    }

    public double minDelay() {
        // -1 marks that no answered package has been seen yet, since any real delay is at least 0;
        // it becomes 0 on return.
        double min = -1;
        for (PingPackage pingPackage : pingPackages) {
            if (pingPackage.isSuccess() && (min < 0 || pingPackage.getDelay() < min)) {
                min = pingPackage.getDelay();
            }
        }
        return min < 0 ? 0 : min;
    }

    public double averageDelay() {
        double sum = 0;
        int answered = 0;
        for (PingPackage pingPackage : pingPackages) {
            if (pingPackage.isSuccess()) {
                sum += pingPackage.getDelay();
                answered++;
            }
        }
        // Only answered packages count: delays 10 and 30 plus one lost package give 40 / 2 = 20,
        // not 40 / 3.
        return answered == 0 ? 0 : sum / answered;
    }

    @Override
    public String toString() {
        // Each figure is recomputed here, and the list is walked once per figure.
        return "PingResult{" +
                "targetIp='" + targetIp + '\'' +
                ", count=" + pingPackages.size() +
                ", loss=" + lossRate() +
                ", min=" + minDelay() +
                ", avg=" + averageDelay() +
                ", max=" + maxDelay() +
                '}';
    }

    /**
     * One echo request: answered or lost, and the round-trip time in ms when answered.
     */
    public static class PingPackage {
        /**
         * false means lost; the delay is then 0 and the delay figures ignore it.
         */
        private final boolean success;
        private final double delay;

        public PingPackage(boolean success, double delay) {
            this.success = success;
            this.delay = delay;
        }

        public boolean isSuccess() {
            return success;
        }

        public double getDelay() {
            return delay;
        }
    }
}
