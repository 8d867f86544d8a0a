/*
 * Static entry point of the logger: init stores the Application, fetches the LoggerManager
 * singleton and applies the provider and config. After that, the logError, logInfo and logFatal
 * variants build a LogBean and hand it to the manager. Errors go as HIGH with process 1 and info
 * as NORMAL with process 2. Each public call catches every Throwable and only writes it to the
 * local log. When not initialized, or when the matching switch in logConfig is off, the event is
 * only printed locally.
 */
package com.ixriza.sdk.component.logger;

import android.app.Application;
import android.util.Log;

import com.ixriza.sdk.component.logger.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * API
 *
 */

public class IxriZaLogger {
    private static final String TAG = "IxriZaLogger";

    private static LoggerManager logger;

    /**
     * NetworkDispatcher reads this for every bean it takes, so a config set here reaches the
     * running thread. Volatile makes the swap visible across threads.
     */
    public static volatile LogConfig logConfig;
    public static volatile SDKInfoProviderProxy providerProxy;

    /**
     * A non-null context is the sole test of checkInitial. NetworkDispatcher also passes it to its
     * network check.
     */
    public static Application context;

    static long startTime = System.currentTimeMillis();

    /**
     * Order matters: logger must be set before setSDKInfoProvider, because the reload inside it
     * calls start or stop on logger. reload then runs twice; the second call changes nothing,
     * since LoggerManager.start returns early once started.
     */
    public static void init(Application context, SDKInfoProvider sdkInfoProvider) {
        try {
            IxriZaLogger.context = context;
            IxriZaLogger.logger = LoggerManager.getInstance(); //初始化logger
            setSDKInfoProvider(sdkInfoProvider);
            reload();
        } catch (Throwable throwable) {
            Utils.loge(Log.getStackTraceString(throwable));
        }
    }

    /**
     * If this is called before init, logger is still null, so the reload inside throws a
     * NullPointerException that is caught and logged. The proxy is stored anyway.
     */
    public static void setSDKInfoProvider(final SDKInfoProvider sdkInfoProvider) {
        try {
            IxriZaLogger.providerProxy = new SDKInfoProviderProxy(sdkInfoProvider);
            reload();
        } catch (Throwable throwable) {
            Utils.loge(Log.getStackTraceString(throwable));
        }
    }

    /**
     * With no config yet, the defaults apply (errors on, info off), so the manager starts. Only
     * when both switches are off is it stopped, which also makes LoggerManager.log drop beans.
     */
    private static void reload() {
        try {
            if (null == IxriZaLogger.logConfig) { //配置可以在init之后更改
                IxriZaLogger.logConfig = new LogConfig.Builder().create();
            }
            final LogConfig cfg = IxriZaLogger.logConfig;
            if (!cfg.infoEnable && !cfg.errorEnable) {
                IxriZaLogger.logger.stop();
            } else {
                IxriZaLogger.logger.start();
            }
        } catch (Throwable throwable) {
            Utils.loge(Log.getStackTraceString(throwable));
        }
    }

    /**
     * A null config falls back to the builder defaults instead of leaving logConfig null, which
     * the log methods and NetworkDispatcher dereference.
     */
    public static void updateLogConfig(final LogConfig config) {
        try {
            IxriZaLogger.logConfig = null != config ? config
                    : new LogConfig.Builder().create();
            reload();
        } catch (Throwable throwable) {
            Utils.loge(Log.getStackTraceString(throwable));
        }
    }


    public static void setDebugEnvironment() {
        setEnvironment(LogConfig.ENVIRONMENT_DEBUG);
    }

    /**
     * Changes only the static environment, while a config takes its url when its Builder is
     * constructed, so call this before init or updateLogConfig. Example: setDebugEnvironment after
     * init leaves the default config on the release URL until a new Builder is created.
     */
    public static void setEnvironment(int env) {
        LogConfig.environment = env;
    }

    public static void setBetaEnvironment() {
        setEnvironment(LogConfig.ENVIRONMENT_BETA);
    }

    /**
     * 记录错误
     */
    public static void logError(Throwable throwable) {
        // A fresh mutable map is passed because log adds a currentThread entry to it.
        logError(throwable, new HashMap<String, String>());
    }

    /**
     * 记录错误
     */
    public static void logError(Throwable throwable, Map<String, String> params) {
        try {
            if (checkInitial() && IxriZaLogger.logConfig.errorEnable) {
                // The raw Map cast lets the String map pass as Map<String, Object>. log then
                // writes currentThread into the caller's own map, so an unmodifiable map throws;
                // the catch below logs it and the event is not sent.
                log(EVENT_NAME_ERROR, throwable,
                        null, (Map) params,
                        1, Priority.HIGH);
            } else {
                if (null != throwable) {
                    Utils.loge(Log.getStackTraceString(throwable));
                }
            }
        } catch (Throwable throwable1) {
            Utils.loge(Log.getStackTraceString(throwable1));
        }
    }

    public static boolean checkInitial() {
        return null != context;
    }


    /**
     * The stack trace goes under result and the exception's simple class name under errorType.
     * extraInfo entries are merged flat into eventParams, and params, plus the current thread
     * name, nest under extraMap. Example: logInfo("pay", {a=1}) on the main thread adds
     * extraMap={a=1, currentThread=main} to eventParams.
     */
    private static void log(String eventName, Throwable throwable,
                            Map<String, Object> extraInfo, Map<String, Object> params,
                            int process, Priority priority) {
        final LogBean logBean = BodyFactory.getEventBodyBean();
        logBean.eventName = eventName;

        if (null != throwable) {
            logBean.eventParams.put(KEY_PARAMS_RESULT, Log.getStackTraceString(throwable));
            logBean.eventParams.put(KEY_PARAMS_ERROR_TYPE, throwable.getClass().getSimpleName());//错误类型
        }
        if (null != extraInfo) {
            logBean.eventParams.putAll(extraInfo);
        }
        if (params == null) {
            params = new HashMap<String, Object>(1);
        }
        params.put("currentThread", Thread.currentThread().getName());
        logBean.eventParams.put("extraMap", params);
        logBean.priority = priority;
        logBean.process = process;
        Utils.logi(logBean.toString());
        if (checkInitial()) {
            logger.log(logBean);
        }
    }

    public static void logError2(Throwable throwable, Map<String, Object> params) {
        try {
            if (checkInitial() && IxriZaLogger.logConfig.errorEnable) {
                log(EVENT_NAME_ERROR, throwable,
                        null, params,
                        1, Priority.HIGH);
            } else {
                if (null != throwable) {
                    Utils.loge(Log.getStackTraceString(throwable));
                }
            }
        } catch (Throwable t) {
            Utils.loge(Log.getStackTraceString(t));
        }
    }

    /**
     * Needs both initialization and infoEnable; otherwise the name and params are only printed
     * through Utils.logi. extraInfo is an empty map, so all params end up under extraMap.
     */
    public static void logInfo(String eventName, Map<String, String> params) {
        try {
            if (IxriZaLogger.checkInitial() && IxriZaLogger.logConfig.infoEnable) {
                IxriZaLogger.log(eventName, null, new HashMap<String, Object>(1),
                        (Map) params,
                        2, Priority.NORMAL);
                Utils.logi("Info数据保存至本地成功！");
            } else {
                Utils.logi(String.format("eventName:%s\n%s", eventName, null == params ? "" : params.toString()));
            }
        } catch (Throwable throwable) {
            Utils.loge(Log.getStackTraceString(throwable));
        }
    }

    @Deprecated
    public static void logInfo2(String eventName, Map<String, Object> params) {
        try {
            if (IxriZaLogger.checkInitial() && IxriZaLogger.logConfig.infoEnable) {
                IxriZaLogger.log(eventName, null, new HashMap<String, Object>(1),
                        params,
                        2, Priority.NORMAL);
                Utils.logi("Info数据保存至本地成功！");
            } else {
                Utils.logi(String.format("eventName:%s\n%s", eventName, null == params ? "" : params.toString()));
            }
        } catch (Throwable throwable) {
            Utils.loge(Log.getStackTraceString(throwable));
        }
    }

    /**
     * Same switch as the two-argument form, but extraInfo entries are copied flat into
     * eventParams. A null extraInfo is skipped.
     */
    public static void logInfo(String eventName,
                               Map<String, Object> extraInfo, Map<String, Object> params) {
        try {
            if (IxriZaLogger.checkInitial() && IxriZaLogger.logConfig.infoEnable) {
                IxriZaLogger.log(eventName, null, extraInfo,
                        params,
                        2, Priority.NORMAL);
                Utils.logi("Info数据保存至本地成功！");
            } else {
                Utils.logi(String.format("eventName:%s\n%s", eventName, null == params ? "" : params.toString()));
            }
        } catch (Throwable throwable) {
            Utils.loge(Log.getStackTraceString(throwable));
        }
    }

    /**
     * Unlike logError, this is not gated by errorEnable: any initialized call is queued as a HIGH
     * fatal event. errorType and result are stored as given, even when null. The throwable is used
     * only for the local print when not initialized.
     */
    public static void logFatal(Throwable throwable,
                                Map<String, Object> params,
                                String errorType,
                                String result) {
        try {
            if (IxriZaLogger.checkInitial()) {
                log(EVENT_NAME_FATAL, errorType,
                        result, params,
                        1, Priority.HIGH);
            } else {
                if (null != throwable) {
                    Utils.loge(Log.getStackTraceString(throwable));
                }
            }
        } catch (Throwable throwable1) {
            Utils.loge(Log.getStackTraceString(throwable1));
        }
    }

    /**
     * String variant of log: errorType and result are written directly instead of being derived
     * from a throwable. A missing params map is replaced so currentThread still has a place to go.
     */
    private static void log(String eventName,
                            String errorType, String result,
                            Map<String, Object> params,
                            int process,
                            Priority priority) {
        final LogBean logBean = BodyFactory.getEventBodyBean();
        logBean.eventName = eventName;
        logBean.eventParams.put(KEY_PARAMS_RESULT, result);
        logBean.eventParams.put(KEY_PARAMS_ERROR_TYPE, errorType);
        if (params == null) {
            params = new HashMap<>(4, 1);
        }
        params.put("currentThread", Thread.currentThread().getName());
        logBean.eventParams.put("extraMap", params);
        logBean.priority = priority;
        logBean.process = process;
        Utils.logi(logBean.toString());
        if (checkInitial()) {
            logger.log(logBean);
        }
    }

    /**
     * Skips the infoEnable check. params are merged flat into eventParams, and extraMap holds only
     * currentThread. The bean is still NORMAL, so filterLogBean drops it at push time when
     * infoEnable is off, and LoggerManager drops it when both switches are off.
     */
    public static void logInfoWithoutSwitch(String eventName, Map<String, Object> params) {
        try {
            if (IxriZaLogger.checkInitial()) {
                IxriZaLogger.log(eventName, null,
                        params, null,
                        2, Priority.NORMAL);
                Utils.logi("Info数据保存至本地成功！");
            } else {
                Utils.logi(String.format("eventName:%s\n%s", eventName, null == params ? "" : params.toString()));
            }
        } catch (Throwable throwable) {
            Utils.loge(Log.getStackTraceString(throwable));
        }
    }

    /**
     * 全局（非release环境）打印调试信息
     * 不打印线程名字
     *
     * @param msg 调试信息
     */
    public static void log(String msg) {
        if (!LogConfig.releaseEnv()) {
            Log.i(TAG, null == msg ? "null" : msg);
        }
    }

    /**
     * After this, checkInitial is false and every log call only prints locally. The manager
     * singleton and its queue are kept, so a later init can start it again.
     */
    public static void exit() {
        try {
            if (checkInitial()) {
                logger.stop();
                context = null;
            }
        } catch (Throwable throwable) {
            Utils.loge(Log.getStackTraceString(throwable));
        }
    }

    private static final String EVENT_NAME_ERROR = "error";
    private static final String EVENT_NAME_FATAL = "fatal";
    public static final String KEY_PARAMS_ERROR_TYPE = "errorType"; //错误的类型
    public static final String KEY_PARAMS_RESULT = "result"; //结果返回
}
