/*
 * Runs on a thread the caller supplies and walks the targets one at a time. For each target it
 * makes a PingResult, probes it through ping and keeps the RuntimeStatus, then hands both lists to
 * the listener in one call. ping accepts the command's outcome only for exit values 0 and 1;
 * anything else discards the partial packages and repeats the probe with isReachable. Each result
 * therefore holds exactly count packages, all from one method.
 */
package com.ixriza.sdk.component.networkanalytics.runtime.ping;

import android.util.Log;

import com.ixriza.sdk.component.networkanalytics.runtime.RuntimeStatus;
import com.ixriza.sdk.component.networkanalytics.support.IpAddressUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pings each target in turn with the system ping command (ping -c count -W 1 ip) and reports all
 * results together. When the command is missing or cannot send (exit value other than 0 or 1),
 * the target is probed with InetAddress.isReachable instead. Blocks for about count seconds per
 * target, so it must run off the main thread.
 */
public class PingTask implements Runnable {
    private static final String TAG = "PingTask";
    /**
     * Passed to ping as -W, and in milliseconds as the isReachable timeout; it bounds the wait for
     * each reply, not the whole run.
     */
    private static final int TIMEOUT_SECONDS = 1;
    /**
     * A reply line, e.g. "64 bytes from 10.0.0.1: icmp_seq=1 ttl=64 time=0.045 ms".
     */
    private static final Pattern REPLY_PATTERN = Pattern.compile("icmp_seq=(\\d+).*time=([\\d.]+)\\s*ms");

    private final List<PingTarget> targets;
    private final PingResultListener listener;

    public PingTask(List<PingTarget> targets, PingResultListener listener) {
        this.targets = targets;
        this.listener = listener;
    }

    @Override
    public void run() {
        List<PingResult> results = new ArrayList<>();
        List<RuntimeStatus> statuses = new ArrayList<>();
        // A null list still leads to a listener call, with two empty lists.
        if (targets != null) {
            for (PingTarget target : targets) {
                // Skipped targets get neither a result nor a status, so the lists can be shorter
                // than targets but stay aligned with each other.
                if (target == null || target.count <= 0) {
                    continue;
                }
                PingResult result = new PingResult(target.ip);
                statuses.add(ping(target, result));
                results.add(result);
            }
        }
        if (listener != null) {
            listener.onPingFinish(results, statuses);
        }
    }

    private static RuntimeStatus ping(PingTarget target, PingResult result) {
        long start = System.currentTimeMillis();
        // Only plain IPv4 text goes to the command line, so a value can never be read as an option.
        if (IpAddressUtil.isIpv4(target.ip)) {
            int exitValue = pingByCommand(target, result);
            // Exit 1 means ping ran but got no reply, which is a valid all-lost result, so it is
            // kept and not retried.
            if (exitValue == 0 || exitValue == 1) {
                return new RuntimeStatus(target.ip, RuntimeStatus.METHOD_PING, exitValue, System.currentTimeMillis() - start);
            }
            // Drops packages the failed command run may have added; without this the fallback
            // would append count more and double the list.
            result.getPingPackages().clear();
        }
        pingByReachable(target, result);
        return new RuntimeStatus(target.ip, RuntimeStatus.METHOD_REACHABLE, 0, System.currentTimeMillis() - start);
    }

    /**
     * Returns the exit value of ping (0 some replies, 1 no reply), or -1 when it could not run.
     * Each reply line gives one answered package; the rest of count are lost.
     */
    private static int pingByCommand(PingTarget target, PingResult result) {
        Process process = null;
        try {
            process = new ProcessBuilder("ping", "-c", String.valueOf(target.count),
                    "-W", String.valueOf(TIMEOUT_SECONDS), target.ip)
                    .redirectErrorStream(true)
                    .start();
            // Keyed by icmp_seq, so a reply for a sequence number already seen counts only once.
            Set<String> seenSeq = new HashSet<>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines marked DUP! answer a request that was already answered, so they are left
                // out.
                if (line.contains("DUP!")) {
                    continue;
                }
                Matcher matcher = REPLY_PATTERN.matcher(line);
                // The cap keeps answered packages within the number sent. Example: count 4 with
                // replies for seq 1, 2 and 4 gives 3 answered packages.
                if (matcher.find() && seenSeq.add(matcher.group(1)) && seenSeq.size() <= target.count) {
                    result.addPackage(new PingResult.PingPackage(true, Double.parseDouble(matcher.group(2))));
                }
            }
            reader.close();
            // Waited for only after the output reaches its end; error output is merged into the
            // same stream, so it is drained by the loop too.
            int exitValue = process.waitFor();
            // Fills the rest as lost: in the example above one lost package is added, for a loss
            // rate of 0.25.
            for (int i = seenSeq.size(); i < target.count; i++) {
                result.addPackage(new PingResult.PingPackage(false, 0));
            }
            return exitValue;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the thread's owner can still see it; -1 then sends
            // ping to the fallback.
            Thread.currentThread().interrupt();
            return -1;
        } catch (Exception e) {
            Log.i(TAG, "ping command unavailable: " + e.getMessage());
            return -1;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * count probes, each timed and waiting at most TIMEOUT_SECONDS.
     */
    private static void pingByReachable(PingTarget target, PingResult result) {
        InetAddress address;
        try {
            address = InetAddress.getByName(target.ip);
        } catch (Exception e) {
            Log.e(TAG, "unknown host " + target.ip, e);
            // A target that cannot be resolved is recorded as count lost packages, which gives a
            // loss rate of 1.
            for (int i = 0; i < target.count; i++) {
                result.addPackage(new PingResult.PingPackage(false, 0));
            }
            return;
        }
        for (int i = 0; i < target.count; i++) {
            boolean reachable;
            // nanoTime is monotonic, so changes to the wall clock cannot distort the measured
            // delay.
            long start = System.nanoTime();
            try {
                reachable = address.isReachable(TIMEOUT_SECONDS * 1000);
            } catch (Exception e) {
                reachable = false;
            }
            // Nanoseconds to milliseconds: 45,000,000 ns gives 45.0 ms.
            double delay = (System.nanoTime() - start) / 1000000.0;
            // A failed probe stores 0, like the lost packages on the command path.
            result.addPackage(new PingResult.PingPackage(reachable, reachable ? delay : 0));
        }
    }

    /**
     * One IP from the server list and how many packages to send to it.
     */
    public static class PingTarget {
        private final String ip;
        private final int count;

        public PingTarget(String ip, int count) {
            this.ip = ip;
            this.count = count;
        }
    }
}
