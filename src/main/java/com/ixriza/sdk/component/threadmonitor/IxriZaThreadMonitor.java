/*
 * init reads the thread limit, works out a threshold and schedules a check on a single daemon
 * thread. Each check counts the process's tasks; once the count is over the threshold it shuts the
 * scheduler down and sends one report naming the busiest Java threads. An error in a check also
 * shuts it down, so at most one callback is ever made.
 */
package com.ixriza.sdk.component.threadmonitor;

import com.ixriza.sdk.component.logger.InfoProvider;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Watches the number of live threads of the process. A daemon thread checks it every 30 s
 * against three quarters of the thread limit (the same headroom ThreadPool leaves) and reports
 * once when it is passed, before creating threads starts to fail.
 */
public class IxriZaThreadMonitor {
    private static final long CHECK_PERIOD_SECONDS = 30;
    /**
     * How many grouped names go into topThreads.
     */
    private static final int TOP_NAMES = 10;

    /**
     * Stays non-null after a shutdown, so the monitor can never be started twice in one process.
     */
    private static ScheduledExecutorService scheduler;

    /**
     * Starts the monitor once; later calls are ignored. Nothing runs when the limit is unknown.
     */
    public static synchronized void init(final ThreadMonitorCallback callback) {
        // Also ignored without a callback, since there would be nothing to report to.
        if (scheduler != null || callback == null) {
            return;
        }
        final long limit = InfoProvider.getThreadsLimit();
        if (limit <= 0) {
            return;
        }
        // Example: a limit of 500 gives a threshold of 375.
        final long threshold = limit * 3 / 4;
        scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ixriza-thread-monitor");
                // Daemon, so the monitor never keeps the process alive.
                thread.setDaemon(true);
                return thread;
            }
        });
        // Captured so the task can shut down its own executor.
        final ScheduledExecutorService service = scheduler;
        service.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    int count = getThreadCount();
                    // Strictly greater: a count equal to the threshold does not report.
                    if (count > threshold) {
                        // Reported once: the check stops after the first report.
                        service.shutdown();
                        // shutdown lets this run finish and cancels the later periodic runs, so
                        // the report below is still sent.
                        Map<String, String> map = new HashMap<>();
                        map.put("where", "IxriZaThreadMonitor");
                        map.put("threadCount", String.valueOf(count));
                        map.put("threadsLimit", String.valueOf(limit));
                        map.put("threshold", String.valueOf(threshold));
                        map.put("topThreads", getTopThreadNames());
                        callback.onLimitTriggered(map);
                    }
                } catch (Throwable throwable) {
                    // Checking stops before the error is reported, so a failing check cannot
                    // repeat every 30 s.
                    service.shutdown();
                    callback.onError(throwable);
                }
            }
        }, CHECK_PERIOD_SECONDS, CHECK_PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Threads of the process, native ones included (/proc/self/task); Java threads where that
     * is not readable.
     */
    private static int getThreadCount() {
        String[] tasks = new File("/proc/self/task").list();
        // getAllStackTraces counts only live Java threads, so the fallback can read lower than the
        // task list.
        return tasks != null ? tasks.length : Thread.getAllStackTraces().size();
    }

    /**
     * Java thread names with digits folded to '#', so pool threads group together, most
     * numerous first, e.g. "IxrizaBase-io-#-thread-#:120,main:1".
     */
    private static String getTopThreadNames() {
        final Map<String, Integer> counts = new HashMap<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Example: "pool-3-thread-12" becomes "pool-#-thread-#".
            String name = thread.getName().replaceAll("\\d+", "#");
            Integer count = counts.get(name);
            counts.put(name, count == null ? 1 : count + 1);
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                // Sorts by count, highest first; the counts are small, so the subtraction cannot
                // overflow. Ties keep HashMap order.
                return b.getValue() - a.getValue();
            }
        });
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < entries.size() && i < TOP_NAMES; i++) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(entries.get(i).getKey()).append(':').append(entries.get(i).getValue());
        }
        return sb.toString();
    }
}
