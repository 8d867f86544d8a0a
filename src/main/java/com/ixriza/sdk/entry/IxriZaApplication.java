/*
 * Application class that runs the SDK setup at each process start and does the full setup only in
 * the main process. Other processes only get a WebView data directory suffix. The main process
 * sets core values, routing, HTTP with two interceptors, crash handling, image loading, thread
 * monitoring, the log level, app credentials from the config file and the device locale, in that
 * order. Hosts that do not extend this class can call installMultiDex and installOneMTSDK
 * themselves. processName is set as a side effect of isMainProcess and read right after that call.
 */
package com.ixriza.sdk.entry;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.imageloader.IxriZaImageLoader;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.threadmonitor.IxriZaThreadMonitor;
import com.ixriza.sdk.component.threadmonitor.ThreadMonitorCallback;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.http.NetworkAnalysisInterceptor;
import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.util.LanguageUtil;
import com.ixriza.sdk.entry.util.CrashHandler;

import java.util.List;
import java.util.Map;

public class IxriZaApplication extends MultiDexApplication {
    /**
     * Stays empty until isMainProcess finds the entry for the current pid, and stays empty if that
     * lookup fails.
     */
    private static String processName = "";

    @Override
    public void onCreate() {
        super.onCreate();
        installOneMTSDK(this);
    }

    public static void installMultiDex(Application application) {
        MultiDex.install(application);
    }

    /**
     * 只需要在Application启动的时候调用
     */
    public static void installOneMTSDK(Application application) {
        // 非主进程只设置WebView数据目录后缀
        if (!isMainProcess(application)) {
            // setDataDirectorySuffix exists from API 28. From that level on, app processes cannot
            // share one WebView data directory, so each non-main process gets a suffix named after
            // itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WebView.setDataDirectorySuffix(IxriZaApplication.processName);
            }
            return;
        }

        String manufacturer = Build.MANUFACTURER;
        // Guards the toLowerCase call below against a null manufacturer.
        if (TextUtils.isEmpty(Build.MANUFACTURER)) {
            manufacturer = "";
        }
        // 三星设备的主进程也设置WebView数据目录后缀
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && manufacturer.toLowerCase().contains("samsung")) {
            // On these devices the main process also moves its WebView data to a directory with a
            // suffix taken from its own process name.
            WebView.setDataDirectorySuffix(IxriZaApplication.processName);
        }

        // Core values are set before any module below is initialised.
        IxriZaCore.setApplication(application);
        IxriZaCore.setSdkVersion("3.16.2");
        IxriZaCore.setSdkPublishDate("20210304161914");

        // 初始化路由
        ARouter.init(application);

        // 初始化OneMTHttp
        IxriZaHttp.init(application);
        // The interceptors are added in order: the URL interceptor first, then network analysis.
        IxriZaHttp.getInstance().config()
                .addInterceptor(new SdkUrlInterceptor())
                .addInterceptor(new NetworkAnalysisInterceptor());

        // 初始化CrashHandler
        CrashHandler.init(application);

        // 初始化OneMTImageLoader
        IxriZaImageLoader.getInstance(application);

        // 线程监控
        IxriZaThreadMonitor.init(new ThreadMonitorCallback() {
            @Override
            public void onLimitTriggered(Map<String, String> map) {
                // A triggered limit comes with no throwable, so only the detail map is passed to
                // the logger.
                IxriZaLogger.logError(null, map);
            }

            @Override
            public void onError(Throwable throwable) {
                IxriZaLogger.logError(throwable);
            }
        });

        // 设置日志等级
        LogUtil.setLogLevel(2);

        // 获取sdkconfig文件内容
        SDKConfig sdkConfig = SDKConfigManager.init(application);
        // Credentials are set only when the config file yields both a config and its appInfo;
        // otherwise the game token is never set.
        if (sdkConfig != null && sdkConfig.appInfo != null) {
            IxriZaCore.setGameAppToken(sdkConfig.appInfo.appId, sdkConfig.appInfo.appKey);
        }

        // 获取设备语言
        IxriZaCore.setSystemLocale(LanguageUtil.getDeviceLocale(application));
    }

    /**
     * 当前进程是否为主进程
     *
     * @return true：主进程
     */
    protected static boolean isMainProcess(Context context) {
        try {
            ActivityManager am = ((ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE));
            // Without an activity manager the process is treated as the main one, so the full
            // setup runs.
            if (am == null) {
                return true;
            }
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            String mainProcessName = context.getPackageName();
            int myPid = android.os.Process.myPid();
            // Finds the entry for this pid and keeps its name. Only a process named exactly after
            // the package is main; for example, "com.game:push" is not main for package
            // "com.game".
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid) {
                    IxriZaApplication.processName = info.processName;
                    break;
                }
            }
            return mainProcessName.equals(IxriZaApplication.processName);
        } catch (Exception e) {
        }

        // Any exception, such as a null process list, also falls back to treating the process as
        // main.
        return true;
    }

}
