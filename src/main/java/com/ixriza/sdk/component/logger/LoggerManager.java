/*
 * Process-wide singleton that owns one priority queue and starts or stops a DataDispatcher and a
 * NetworkDispatcher that share it. log forwards each bean as message what 2 to the data
 * dispatcher's handler. The queue is created once, so beans left in it survive stop and are seen
 * by the threads a later start creates.
 */
package com.ixriza.sdk.component.logger;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * controller logger
 *
 */

public class LoggerManager {
    private static volatile LoggerManager instance = null;
    private static Object lock = new Object();

    private PriorityBlockingQueue<LogBean> mQueue;

    private DataDispatcher mDataDispatcher;
    private NetworkDispatcher mNetworkDispatcher;
    private Handler mDataDispatcherHandler;
    private boolean started = false;

    private LoggerManager() {
        mQueue = new PriorityBlockingQueue<>();
    }

    public static LoggerManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LoggerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads started without the lock; beans that arrive while stopped are dropped silently.
     */
    public void log(LogBean logBean) {
        if (!started) {
            return;
        }
        Message message = Message.obtain();
        message.obj = logBean;
        message.what = 2;
        mDataDispatcherHandler.sendMessage(message);
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        mDataDispatcher = new DataDispatcher(mQueue);
        mDataDispatcher.start();

        mNetworkDispatcher = new NetworkDispatcher(mQueue);
        mNetworkDispatcher.start();

        mDataDispatcherHandler = mDataDispatcher.getHandler();

        started = true;
    }

    /**
     * quit only signals the threads. Setting started to false makes log drop beans and lets start
     * build new threads.
     */
    public synchronized void stop() {
        if (mDataDispatcher != null) {
            mDataDispatcher.quit();
        }

        if (mNetworkDispatcher != null) {
            mNetworkDispatcher.quit();
        }
        mDataDispatcher = null;

        mNetworkDispatcher = null;

        started = false;
    }

}
