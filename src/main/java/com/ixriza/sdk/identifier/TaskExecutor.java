/*
 * Holds one process-wide cached thread pool for identifier work and names its threads with a
 * running counter.
 */
package com.ixriza.sdk.identifier;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background threads for the id lookups. Tasks wait on each other (one submits another and waits
 * for it), so the pool grows as needed instead of having a fixed size.
 */
class TaskExecutor {

    private static final AtomicInteger count = new AtomicInteger();

    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "IxriZaIdentifier-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM from exiting while lookups are still waiting.
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Every caller gets the same pool; nothing here shuts it down.
     */
    static ExecutorService getExecutor() {
        return executor;
    }
}
