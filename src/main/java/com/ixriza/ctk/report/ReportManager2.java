/*
 * Coordinates background upload of stored report data and forwards one-off reports to per-type
 * handlers. init2 sets up shared device data and a single-thread executor, queues an immediate
 * upload of stored events and client logs, and then registers with TickScheduler. Each tick
 * replaces any pending interval task with a new one on that same thread; the task uploads stored
 * records and then runs the dispatcher. The report methods each create a fresh handler per call
 * and run on the caller's thread.
 */
package com.ixriza.ctk.report;

import android.content.Context;

import com.ixriza.ctk.device.Logger;
import com.ixriza.ctk.http.report.ActivateReporter;
import com.ixriza.ctk.http.report.CachedEventUploader;
import com.ixriza.ctk.http.report.ChannelReporter;
import com.ixriza.ctk.http.report.ClientReporter;
import com.ixriza.ctk.http.report.ErrorReportHandler;
import com.ixriza.ctk.http.report.EventReporter;
import com.ixriza.ctk.http.report.GuideReportHandler;
import com.ixriza.ctk.http.report.LaunchReportHandler;
import com.ixriza.ctk.http.report.LoginReportHandler;
import com.ixriza.ctk.http.report.OnlineReportHandler;
import com.ixriza.ctk.http.report.ReportDispatcher;
import com.ixriza.ctk.http.report.SdkReportHandler;
import com.ixriza.ctk.http.report.StartupReportHandler;
import com.ixriza.ctk.model.DeviceModel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ReportManager2 implements TickScheduler.TickListener {

    private static final String TAG = Logger.tagPrefix + ReportManager2.class.getSimpleName();

    /**
     * One worker thread, so the startup upload and every interval task run one after another in
     * submission order and never at the same time.
     */
    private ExecutorService executor;
    /**
     * The most recently submitted interval task; it is cancelled and replaced on each tick, and
     * cancelled on stop.
     */
    private Future<Void> intervalFuture;

    /**
     * Created by the first interval task that finds it null and dropped in onStop, so each period
     * of ticking starts with a new dispatcher.
     */
    private ReportDispatcher reporter;

    private CachedEventUploader dbEventReporter;

    private ClientReporter dbClientReporter;

    public static ReportManager2 getInstance() {

        return ReportManager2.InstanceHolder.instance;
    }

    private static class InstanceHolder {

        private static final ReportManager2 instance = new ReportManager2();
    }

    private ReportManager2() {
    }

    /**
     * Must run before any tick. The executor is created here and the listener is registered last,
     * so onTick is never reached with a null executor. A second call creates another executor and
     * reruns the startup upload, while addListener ignores the repeat registration.
     */
    public void init2(Context context) {

        dbEventReporter = new CachedEventUploader();

        dbClientReporter = new ClientReporter();

        // 初始化全局变量单例
        DeviceModel.getInstance().init(context);

        // 初始化单线程池
        executor = Executors.newSingleThreadExecutor();

        // 上报数据库中的日志记录
        initDbReporters();

        // 加入到调度器监听名单
        TickScheduler.getInstance().addListener(this);
    }

    private void initDbReporters() {

        // Queued first, so this upload finishes before any interval task submitted by a later tick
        // starts.
        executor.execute(new Runnable() {

            @Override
            public void run() {

                Logger.logError(TAG, "curret Thread Name = " + Thread.currentThread().getName());

                if (dbEventReporter != null) {

                    // 上报数据库中存储的事件
                    Logger.logError(TAG, "initReportDBEvent");
                    dbEventReporter.uploadStoredSync();
                }

                if (dbClientReporter != null) {

                    Logger.logError(TAG, "initReportDBClientEvent");
                    // 上报DB中的日志记录
                    dbClientReporter.syncStored();
                }
            }
        });
    }

    @Override
    public void onTick() {

        if (intervalFuture != null) {

            // cancel(true) drops the task if it is still queued, or interrupts the worker if it is
            // running, so at most one interval task is pending at a time.
            intervalFuture.cancel(true);
        }

        intervalFuture = executor.submit(new IntervalReportTask());
    }

    @Override
    public void onStop() {

        if (intervalFuture != null) {

            intervalFuture.cancel(true);
        }

        // Cleared so the first interval task after ticking resumes builds a fresh
        // ReportDispatcher.
        this.reporter = null;
    }

    /**
     * This method checks interruption only once, before the first upload. Exceptions from the
     * uploads or from dispatch are printed and swallowed, and the task always completes with null.
     */
    private class IntervalReportTask implements Callable {

        @Override
        public Object call() {

            return this.runReport();
        }

        public Void runReport() {

            Logger.logError(TAG, "启动间隔上报，当前执行线程为：" + Thread.currentThread().getName());

            try {

                // 如果线程被中断，就不再继续做
                if (Thread.currentThread().isInterrupted()) {

                    Logger.logError(TAG, "间隔上报被中断");
                    return null;
                }

                // Stored events go first, then stored client logs, then the dispatcher.
                if (dbEventReporter != null) {
                    // 上报数据库中存储的事件
                    dbEventReporter.uploadStoredSync();
                }

                if (dbClientReporter != null) {

                    // 上报DB中的日志记录
                    dbClientReporter.syncStored();
                }

                // 执行分发上报
                if (reporter == null) {
                    reporter = new ReportDispatcher();
                }

                reporter.dispatch();


            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger.logError(TAG, "间隔上报完毕");

            return null;
        }
    }

    /**
     * Each report method builds a new handler on every call and runs report on the calling thread,
     * not on the executor.
     */
    public void reportDevice(Map<String, Object> params) {

        LaunchReportHandler launchReportHandler = new LaunchReportHandler();
        launchReportHandler.report(params);
    }

    public void reportEvent(String path, Map<String, Object> params) {

        CachedEventUploader eventUploader = new CachedEventUploader();
        eventUploader.report(path, params);
    }

    public void reportStartup(Map<String, Object> params) {

        ActivateReporter activateReporter = new ActivateReporter();
        activateReporter.report(params);
    }

    public void reportCrash(Map<String, Object> params) {

        LoginReportHandler loginReportHandler = new LoginReportHandler();
        loginReportHandler.report(params);
    }

    public void reportPage(Map<String, Object> params) {

        OnlineReportHandler onlineReportHandler = new OnlineReportHandler();
        onlineReportHandler.report(params);
    }

    public void reportNetwork(Map<String, Object> params) {

        GuideReportHandler guideReportHandler = new GuideReportHandler();
        guideReportHandler.report(params);
    }

    public void reportLocation(Map<String, Object> params) {

        SdkReportHandler sdkReportHandler = new SdkReportHandler();
        sdkReportHandler.report(params);
    }

    public void reportAppInfo(Map<String, Object> params) {

        ChannelReporter channelReportHandler = new ChannelReporter();

        channelReportHandler.report(params);
    }

    public void reportClientEvent(String path, Map<String, Object> params) {

        ClientReporter clientReporter = new ClientReporter();
        clientReporter.report(path, params);
    }

    public void reportSession(Map<String, Object> params) {

        ErrorReportHandler errorReportHandler = new ErrorReportHandler();
        errorReportHandler.report(params);
    }

    public void reportCustom(Map<String, Object> params) {

        StartupReportHandler startupReportHandler = new StartupReportHandler();
        startupReportHandler.report(params);
    }

    /**
     * sdk故障上报
     */
    public void reportError(String fromWhat, String reason) {

        // Failures while building or sending the error event are printed and not rethrown, so
        // reporting an SDK fault never throws back to the caller.
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("from_what", fromWhat);
            params.put("reason", reason);
            // Sent as the event client_ctkError, with from_what and reason as its two fields.
            new EventReporter().report("client_ctkError", params);

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
}
