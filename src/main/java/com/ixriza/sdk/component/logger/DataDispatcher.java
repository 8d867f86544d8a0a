/*
 * Runs a background thread with its own Looper that moves log records between LoggerDao and a
 * shared PriorityBlockingQueue. A timer message is first due 30 s after start and then every
 * pushIntervalMs. On Wi-Fi it loads stored rows into the queue and sets
 * NetworkDispatcher.pushNotification. Posted LogBeans are either saved to the database or queued
 * at once. getHandler needs the thread started, because getLooper returns null before then.
 */
package com.ixriza.sdk.component.logger;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.sdk.component.logger.db.LoggerDao;
import com.ixriza.sdk.component.logger.util.NetworkUtils;
import com.ixriza.sdk.component.logger.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

public class DataDispatcher extends Thread {
    public static final int TASK_FETCH_LOG_ENTITY = 1;
    public static final int TASK_PROCESS_LOG_BEAN = 2;

    /**
     * Caps the rows taken in one fetch. Info rows count against the cap, so the error query asks
     * for 50 minus the number of info rows.
     */
    private static final int LOGIN_COUNT_FROM_DB = 50;

    private int mTid = -1;
    private PriorityBlockingQueue<LogBean> mQueue;
    private LoggerDao mLogDao;
    private Gson mLogBeanGson;
    private Handler mHandler;
    private Looper mLooper;
    private boolean checked = false;

    public DataDispatcher(PriorityBlockingQueue<LogBean> queue) {
        super("logger-thread-dispatcher");
        mQueue = queue;
        try {
            // If the DAO cannot be obtained, mLogDao stays null and each database step checks for
            // null.
            mLogDao = LoggerDao.getInstance();
        } catch (Throwable e) {
            Utils.loge(Log.getStackTraceString(e));
        }
        mLogBeanGson = new Gson();
    }

    @Override
    public void run() {
        mTid = android.os.Process.myTid();
        Looper.prepare();
        // The looper is published under the lock, and notifyAll wakes any thread blocked in
        // getLooper.
        synchronized (this) {
            mLooper = Looper.myLooper();
            notifyAll();
        }
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        scheduleProcessDBEntity(true);
        Looper.loop();

        mTid = -1;
    }

    private void scheduleProcessDBEntity(boolean delay) {
        Handler handler = getHandler();
        // Removing the pending fetch first keeps at most one fetch message queued.
        handler.removeMessages(TASK_FETCH_LOG_ENTITY);
        handler.sendEmptyMessageDelayed(TASK_FETCH_LOG_ENTITY, delay ? 30 * 1000 : IxriZaLogger.logConfig.pushIntervalMs);
    }

    public void quit() {
        Looper looper = getLooper();
        if (looper == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // quitSafely still runs messages that are already due, while quit drops every pending
            // message.
            looper.quitSafely();
        } else {
            looper.quit();
        }
    }

    private Looper getLooper() {
        if (!isAlive()) {
            return null;
        }
        // If the thread has been started, wait until the looper has been created.
        synchronized (this) {
            // isAlive is checked on every pass, so waiting stops if the thread ends before
            // creating its looper. An interrupt is only logged, and the wait goes on.
            while (isAlive() && mLooper == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Utils.logi("DataDispatcher 线程中断！");
                }
            }
        }
        return mLooper;
    }

    public Handler getHandler() {
        if (mHandler == null) {
            synchronized (this) {
                if (mHandler == null) {
                    initHandler();
                }
            }
        }

        return mHandler;
    }

    private synchronized void initHandler() {
        mHandler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The one-time cleanup runs before the first message of either type is handled.
                checkInvalidDBData();
                if (msg.what == TASK_FETCH_LOG_ENTITY) {
                    fetchLogEntityFromDB(true);
                } else if (msg.what == TASK_PROCESS_LOG_BEAN) {
                    Object object = msg.obj;
                    if (object != null && object instanceof LogBean) {
                        processLogBean((LogBean) object);
                    }
                }
            }
        };
    }

    private void checkInvalidDBData() {
        if (checked) {
            return;
        }
        Utils.logi("执行清理数据库脏数据任务！");
        if (mLogDao == null) {
            return;
        }
        try {
            // 2 is the state fetchLogEntityFromDB gives fetched info rows, and 1 is the state
            // saveToDB inserts with.
            mLogDao.updateState(2, 1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // checked is set even when the update throws, so the cleanup is not tried again. With
            // a null DAO, it returns before this point and is tried again on the next message.
            checked = true;
        }
    }

    /**
     * 处理日志 保存到数据库 或者 通过网络通道直接发出
     */
    private void processLogBean(LogBean logBean) {
        // A process value other than 1 or 2 drops the bean.
        if (logBean.process == 2) {
            saveToDB(logBean);
        } else if (logBean.process == 1) {
            Utils.logi("处理Error日志");
            mQueue.add(logBean); // error日志直接丢入网络请求队列
        }
    }

    /**
     * 从数据库读取需要提交的数据
     */
    private void fetchLogEntityFromDB(boolean needReSchedule) {
        try {
            LogConfig logConfig = IxriZaLogger.logConfig;
            // This return and the empty-result return still pass through finally, so the timer is
            // rescheduled.
            if (!logConfig.infoEnable && !logConfig.errorEnable) {
                return;
            }
            // 只在WIFI环境下，才去请求发送日志
            if (NetworkUtils.getWifiEnabled() && mQueue.size() < 100) {
                Utils.logi("间隔推送时间到，开始推送日志。");
                List<LogEntity> logEntities = new ArrayList<>();
                Priority processPriority = getProcessLogPriority();
                int infoSize = 0;
                if (IxriZaLogger.logConfig.infoEnable && mLogDao != null) {
                    List<LogEntity> infoEntities = mLogDao.queryHead(1, processPriority, logConfig.pushCount);
                    // Fetched info rows are marked 2 as soon as they are read. The error rows
                    // fetched below are not marked.
                    mLogDao.updateDBFromLogEntity(infoEntities, 2);
                    logEntities.addAll(infoEntities);
                    infoSize = infoEntities.size();
                }
                if (IxriZaLogger.logConfig.errorEnable && mLogDao != null) {
                    // For example, with pushCount 30 and 30 info rows found, up to 20 error rows
                    // are requested.
                    logEntities.addAll(mLogDao.queryHead(-1, Priority.NORMAL, LOGIN_COUNT_FROM_DB - infoSize));
                }
                if (logEntities.isEmpty()) {
                    return;
                }
                List<LogBean> logBeans = LogBean.convert(logEntities);
                Utils.logi("向日志请求队列中增加：" + logBeans.size() + " 条日志数据");
                if (logBeans != null && logBeans.size() > 0) {
                    mQueue.addAll(logBeans);
                }
                NetworkDispatcher.pushNotification = true; // 通知有更新的数据需要提交
            } else {
                Utils.logi("当前不是处于wifi环境，跳过本次推送！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (needReSchedule) {
                // Calls from saveToDB pass false, so an early fetch leaves the timer as it was.
                scheduleProcessDBEntity(false);
            }
        }
    }

    /**
     * 根据info/error日志开关，决定推送日志的 优先等级
     */
    private Priority getProcessLogPriority() {
        LogConfig logConfig = IxriZaLogger.logConfig;
        // Both enabled gives null, only info gives NORMAL, only error gives HIGH, and neither
        // gives null.
        if (logConfig.infoEnable && logConfig.errorEnable) {
            return null;
        } else if (logConfig.infoEnable) {
            return Priority.NORMAL;
        } else if (logConfig.errorEnable) {
            return Priority.HIGH;
        }
        return null;
    }

    private boolean saveToDB(LogBean logBean) {
        if (mLogDao == null) {
            return false;
        }
        // The bean is stored as Gson JSON with state 1, and -1 means the insert failed.
        long count = mLogDao.insert(mLogBeanGson.toJson(logBean), 1, logBean.priority);
        if (count == -1) {
            Utils.loge("insert to db fail:\n" + logBean.toString());
        }
        try {
            // Once the row count reaches pushCount, a fetch starts at once, even if this insert
            // failed.
            if (mLogDao.getCount() >= IxriZaLogger.logConfig.pushCount) {
                fetchLogEntityFromDB(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count != -1;
    }
}
