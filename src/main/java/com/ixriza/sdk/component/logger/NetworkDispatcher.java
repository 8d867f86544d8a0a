/*
 * Background thread that drains the shared LogBean queue and pushes logs to the config's url
 * through its LogPusher. HIGH beans are sent one at a time, straight away. NORMAL beans collect in
 * a buffer that is sent only when pushNotification is set, the queue is empty and Wi-Fi is on.
 * Each push filters the beans, merges each one with the common body JSON and wraps the list in a
 * signed map. On failure the beans are stored through LoggerDao.
 */
package com.ixriza.sdk.component.logger;

import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.component.logger.db.LoggerDao;
import com.ixriza.sdk.component.logger.exception.ProcessBodyException;
import com.ixriza.sdk.component.logger.network.LogPusher;
import com.ixriza.sdk.component.logger.util.GsonTools;
import com.ixriza.sdk.component.logger.util.NetworkUtils;
import com.ixriza.sdk.component.logger.util.SdkHttpUtil;
import com.ixriza.sdk.component.logger.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * logger network 处理队列。 从 mQueue 中获取日志进行网络上报。
 *
 */

public class NetworkDispatcher extends Thread {
    /**
     * Lets run tell an interrupt from quit apart from any other interrupt, which the loop
     * survives.
     */
    private volatile boolean mQuit = false;

    private final PriorityBlockingQueue<LogBean> mQueue;

    /**
     * Static, so every dispatcher instance shares it. This thread clears it after sending a
     * buffered batch over Wi-Fi.
     */
    public volatile static boolean pushNotification = false;

    private LoggerDao mLoggerDao;

    private LogPusher mLogPusher;

    /**
     * The common body JSON is built on the first push and reused for this instance's lifetime. A
     * dispatcher created by a later start builds it again.
     */
    private String commonJsonReq;

    private LogConfig mConfig;

    private final Gson mLogBeanGson; // LogBean 专用的 Gson

    /**
     * Only processRequest on this thread touches it, so it needs no locking.
     */
    private List<LogBean> bufferLogBeans = new ArrayList<>();


    /**
     * Creates a new network dispatcher thread that will process requests in {@code queue}.
     */
    public NetworkDispatcher(PriorityBlockingQueue<LogBean> queue) {
        super("logger-thread-network");
        this.mQueue = queue;
        this.mLogBeanGson = LogBean.getGson();
        try {
            // A failure here leaves mLoggerDao null, and each database step below then checks for
            // null and is skipped.
            mLoggerDao = LoggerDao.getInstance();
        } catch (Throwable throwable) {
            Utils.loge(Log.getStackTraceString(throwable));
        }

    }


    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        for (; ; ) {
            try {
                // Without network, the loop sleeps 500 ms and checks again, leaving beans in the
                // queue untouched.
                if (Utils.isNetworkAvailable(IxriZaLogger.context)) {
                    processRequest();
                } else {
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit.
                if (mQuit) {
                    // Restores the interrupt flag, which catching InterruptedException cleared,
                    // before the thread returns.
                    Thread.currentThread().interrupt();
                    Utils.logi("NetworkDispatcher 正常退出！");
                    return;
                } else {
                    Utils.logi("NetworkDispatcher 线程中断！");
                }
            }

        }
    }

    private void reloadLogConfig() {
        // The config is re-read for every bean so updateLogConfig() takes effect without
        // restarting the thread.
        mConfig = IxriZaLogger.logConfig;
        mLogPusher = mConfig.logPusher;
    }


    public void quit() {
        mQuit = true;
        interrupt();
    }


    private void processRequest() throws InterruptedException {
        // 取出队列中的元素
        LogBean logBean = mQueue.take();
        if (logBean == null) return;
        // Read after take(), which may have waited long: the config of this bean's push.
        reloadLogConfig();
        if (logBean.priority == Priority.NORMAL) { // low级别的日志进行批量上报
            bufferLogBeans.add(logBean);
            if (pushNotification && mQueue.size() == 0) { //判断是否执行上报
                if (NetworkUtils.getWifiEnabled()) { //wifi状态上报
                    performRequest(bufferLogBeans);
                    bufferLogBeans.clear();
                    //重置标志量
                    pushNotification = false;
                } else { //非wifi状态存入db 等待上报
                    // Only the bean just taken is written, with state 1. The buffer is not cleared
                    // and goes out with the next Wi-Fi batch.
                    if (null != mLoggerDao)
                        mLoggerDao.updateDBFromLogBean(logBean, 1);
                }
            }
        } else if (logBean.priority == Priority.HIGH) { //error级别的日志无论如何都进行上报
            // A one-element list. The boolean result is not checked here, because performRequest
            // already writes failures to the database.
            performRequest(Arrays.asList(logBean));
        }
    }

    /**
     * Returns true when there is nothing to send or the push succeeds, and false when the push or
     * body building throws. Example: with errorEnable off and infoEnable on, a single HIGH bean is
     * filtered out, processBody returns null, and the call returns true without pushing.
     */
    boolean performRequest(List<LogBean> logBeans) {
        if (logBeans.isEmpty()) {
            return true;
        }
        List<LogBean> filterLogBean = filterLogBean(logBeans);
        try {
            if (TextUtils.isEmpty(commonJsonReq)) {  // 公共json数据为空时才生成
                CommonBodyBean commonBodyBean = BodyFactory.getCommonBodyBean();
                commonJsonReq = new Gson().toJson(commonBodyBean);
            }
            String requestBody = processBody(commonJsonReq, filterLogBean);
            if (Utils.isTrimEmpty(requestBody)) {
                Utils.loge("body is blank,skip the perform request!!");
                return true;
            }
            // Any exception from the pusher, like processBody's ProcessBodyException, lands in the
            // catch below. On success, only the filtered beans' rows are removed.
            mLogPusher.push(mConfig.url, requestBody, mConfig.extraHttpHeader);
            // 上报成功 ，再把数据库的删除
            if (null != mLoggerDao)
                mLoggerDao.removeFromLogBean(filterLogBean);
            return true;
        } catch (Exception e) {
            Utils.logi("push失败，将数据存入数据库或者在数据库中更新!");

            try {
                if (mLoggerDao != null) {
                    for (LogBean logBean : filterLogBean) {
                        // Each failed bean is stored as NORMAL, whatever priority it was sent
                        // with, and updated with state -1.
                        logBean.priority = Priority.NORMAL;
                        // An error sent at once has no row yet: it gets one, else it would be lost.
                        if (logBean.id == -1) {
                            logBean.id = (int) mLoggerDao.insert(new Gson().toJson(logBean), -1, Priority.NORMAL);
                        }
                        mLoggerDao.updateDBFromLogBean(logBean, -1);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Applies the two config switches. Both on returns the input list itself, errors only keeps
     * HIGH beans, info only keeps NORMAL beans, and both off returns an empty list. Example:
     * [HIGH, NORMAL, NORMAL] with only infoEnable gives the two NORMAL beans.
     */
    private List<LogBean> filterLogBean(List<LogBean> logBeans) {
        LogConfig config = IxriZaLogger.logConfig;

        if (config.errorEnable && config.infoEnable) {
            return logBeans;
        }

        List<LogBean> rs = new ArrayList<>();
        if (config.errorEnable) {
            for (LogBean logBean : logBeans) {
                if (logBean.priority == Priority.HIGH) {
                    rs.add(logBean);
                }
            }
            return rs;
        }

        if (config.infoEnable) {
            for (LogBean logBean : logBeans) {
                if (logBean.priority == Priority.NORMAL) {
                    rs.add(logBean);
                }
            }
        }
        return rs;
    }

    /**
     * Returns null when there are no beans, and a plain JSON array when the common JSON is blank.
     * Otherwise each bean's JSON is merged with the common fields, and the array is URL-encoded as
     * UTF-8 under reqdata, next to appid and securemode. sign is computed before it is added, so
     * it does not cover itself.
     */
    private String processBody(String commonJson, List<LogBean> values) throws ProcessBodyException {
        if (values == null || values.isEmpty()) {
            return null;
        }
        try {
            if (Utils.isTrimEmpty(commonJson)) {
                return mLogBeanGson.toJson(values);
            }

            final JsonParser jsonParser = new JsonParser();
            // 获取common 字段
            final JsonObject commonJsonObject = jsonParser.parse(commonJson).getAsJsonObject();
            final List<JsonObject> eventJsonList = new ArrayList<>();
            for (LogBean logBean : values) {
                if (logBean == null) {
                    continue;
                }
                final String logBeanJson = mLogBeanGson.toJson(logBean);
                if (Utils.isTrimEmpty(logBeanJson)) {
                    continue;
                }
                final JsonObject eventJsonObject = jsonParser.parse(logBeanJson).getAsJsonObject();
                // 事件自身的字段优先，再补充公共字段
                GsonTools.extendJsonObject(eventJsonObject,
                        GsonTools.ConflictStrategy.PREFER_FIRST_OBJ, commonJsonObject);
                eventJsonList.add(eventJsonObject);

            }
            String reqDateJson = mLogBeanGson.toJson(eventJsonList);
            final String encodeReqData = URLEncoder.encode(reqDateJson, "UTF-8");
            Map<String, Object> deliverMap = new HashMap<>();
            // appid is empty when no provider has been set.
            deliverMap.put("appid", IxriZaLogger.providerProxy == null ? "" : IxriZaLogger.providerProxy.getAppId());
            deliverMap.put("reqdata", encodeReqData);
            deliverMap.put("securemode", "MD5");
            String sign = SdkHttpUtil.sign(deliverMap);
            deliverMap.put("sign", sign);
            final String jsonStr = SdkHttpUtil.mapToJsonStr(deliverMap);
            return jsonStr;
        } catch (Exception e) {
            // 处理异常
            throw new ProcessBodyException(e);
        }
    }

}
