/*
 * Runs repeated ping probes against IP addresses taken from the server config and uploads the
 * measurements. A lazily created singleton reads the trace switch, target list, interval and ping
 * count once from the server config. startPing hands a PingTask to a one-thread executor and posts
 * pingRunnable on the handler; pingRunnable calls startPing again, so rounds repeat every
 * traceRate seconds until stop. Each finished task reports through pingListener into
 * reportPingResults, which turns every PingResult into a report model and posts them all in one
 * request.
 */
package com.ixriza.sdk.component.networkanalytics;

import android.os.Handler;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.networkanalytics.http.NetTraceReportBuilder;
import com.ixriza.sdk.component.networkanalytics.http.NetTracePingReportModel;
import com.ixriza.sdk.component.networkanalytics.http.NetworkAnalyticsApiFactory;
import com.ixriza.sdk.component.networkanalytics.runtime.RuntimeStatus;
import com.ixriza.sdk.component.networkanalytics.runtime.ping.PingResult;
import com.ixriza.sdk.component.networkanalytics.runtime.ping.PingResultListener;
import com.ixriza.sdk.component.networkanalytics.runtime.ping.PingTask;
import com.ixriza.sdk.component.util.NetworkUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.ThreadPool;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class NetworkAnalyticsManager {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile NetworkAnalyticsManager instance;

    /**
     * Static and single-threaded, so ping tasks run one at a time, in submission order, for the
     * whole process; once stop shuts it down, later execute calls throw and are only logged.
     */
    private static ExecutorService executor = ThreadPool.newFixedThreadPool("NetworkAnalyticaManager", 1);

    /**
     * Bound to the Looper of the thread that first calls getInstance, so that thread needs a
     * Looper; the module service calls it from a main-thread event handler.
     */
    private Handler handler = new Handler();

    private boolean traceEnabled;
    private List<String> ipList;
    private int traceRate;
    private int pingCount;

    /**
     * Config values are copied once here, so server config changes after the first getInstance
     * never reach this instance.
     */
    private NetworkAnalyticsManager() {
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        traceEnabled = serverConfig.isNetTraceEnable();
        ipList = serverConfig.getNetIpList();
        traceRate = serverConfig.getNetTraceRate();
        pingCount = serverConfig.getNetPingCount();
    }

    public static NetworkAnalyticsManager getInstance() {
        if (instance == null) {
            synchronized (NetworkAnalyticsManager.class) {
                if (instance == null) {
                    instance = new NetworkAnalyticsManager();
                }
            }
        }

        return instance;
    }

    /**
     * Together with the postDelayed at the end of startPing this forms the repeat loop: each run
     * starts a round, and each round posts this runnable again.
     */
    private Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            if (traceEnabled) {
                startPing();
            } else {
                handler.removeCallbacks(pingRunnable);
            }
        }
    };

    private PingResultListener pingListener = new PingResultListener() {
        @Override
        public void onPingFinish(List<PingResult> results, List<RuntimeStatus> runtimeStatuses) {
            reportPingResults(results, runtimeStatuses);
        }
    };

    public void startPing() {
        // Returning here, or on an empty list below, also skips the postDelayed at the end, so the
        // repeat loop ends.
        if (!traceEnabled) {
            return;
        }

        if (ipList == null || ipList.isEmpty()) {
            return;
        }

        List<PingTask.PingTarget> targetList = new ArrayList<>();
        for (String ip : ipList) {
            // Every address gets the same configured ping count.
            PingTask.PingTarget target = new PingTask.PingTarget(ip, pingCount);
            targetList.add(target);
        }
        // A rejected or failing submission is logged, and the next round is still scheduled below.
        try {
            executor.execute(new PingTask(targetList, pingListener));
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }

        // traceRate is in seconds: a rate of 60 posts the next round 60000 ms later.
        handler.postDelayed(pingRunnable, traceRate * 1000);
    }

    /**
     * Both steps are needed: the shutdown stops new tasks, and removing callbacks drops the
     * pending reschedule.
     */
    public void stop() {
        if (executor != null) {
            executor.shutdown();
        }
        handler.removeCallbacks(pingRunnable);
    }

    /**
     * Null or empty results send nothing.
     */
    private void reportPingResults(List<PingResult> results, List<RuntimeStatus> runtimeStatuses) {
        if (results != null && results.size() > 0) {
            final List<NetTracePingReportModel> reportModels = new ArrayList<>();
            for (PingResult pingResult : results) {
                NetTracePingReportModel reportModel = new NetTracePingReportModel();
                // Identifiers, network type and carrier are read for every record when the report
                // is built, not when the ping ran.
                reportModel.setSdid(IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdIdSync());
                reportModel.setLtid(AccountProvider.getUserId());
                reportModel.setServerIp(pingResult.getTargetIp());
                reportModel.setLoss(pingResult.lossRate());
                reportModel.setMaxDuration(pingResult.maxDelay());
                reportModel.setMinDuration(pingResult.minDelay());
                reportModel.setAvgDuration(pingResult.averageDelay());
                reportModel.setNetwork(NetworkUtil.getNetworkType(IxriZaCore.getApplicationContext()));
                reportModel.setCarrier(NetworkUtil.getCarrier(IxriZaCore.getApplicationContext()));
                // Counts the packages the result actually holds, which can differ from the
                // configured pingCount.
                reportModel.setNetPingCount(pingResult.getPingPackages().size());

                reportModels.add(reportModel);
            }

            // All records go in a single request; the body is built inside generateObservable, and
            // the success callback does nothing.
            IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
                @Override
                public Observable<SdkHttpResult> generateObservable() {
                    return NetworkAnalyticsApiFactory.create().networkReport(NetTraceReportBuilder.buildRequestBody(reportModels));
                }
            }, new SdkHttpResultObserver(false) {
                @Override
                protected void onSuccess(String obj) throws Exception {
                }
            });
        }
    }
}
