/*
 * One process-wide single-thread executor. Tasks passed to executed run in submission order and
 * never in parallel, so one slow task delays all the rest.
 */
package com.ixriza.im.chat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the chat's background tasks (config, auth, paging) one after another on one thread.
 */
public class Dispatcher {

    private static final Dispatcher INSTANCE = new Dispatcher();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "im-dispatcher");
        // A daemon thread does not keep the process alive when it is the only thread left.
        thread.setDaemon(true);
        return thread;
    });

    public static Dispatcher getInstance() {
        return INSTANCE;
    }

    public void executed(Runnable task) {
        executor.execute(task);
    }
}
