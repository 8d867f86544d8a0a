/*
 * Records timing and outcome of OkHttp calls and samples some of them for upload as "apiLog"
 * events. intercept lazily loads the sampling rate and the URL include and exclude lists from
 * ServerConfig, times chain.proceed, and hands each result or IOException to an ApiLogTask on a
 * single background thread. The task asks NetworkAnalysisManager whether the URL is tracked,
 * applies the sampling counter, and then builds and logs the event map. The counter and config
 * fields are shared by every request through this interceptor.
 */
package com.ixriza.sdk.core.http;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.ThreadPool;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

public class NetworkAnalysisInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Incremented only for tracked URLs, so sampling is counted over matching requests rather than
     * over all traffic.
     */
    private AtomicLong count = new AtomicLong(0);
    /**
     * -1 means "not loaded yet". A value of 0 or below after loading disables reporting.
     */
    private int apiLogRate = -1;
    /**
     * Equals apiLogRate + 1, so one of every mod tracked requests is reported. With a rate of 9,
     * counts 0, 10, 20 and so on are sent.
     */
    private int mod;
    private Executor executor;

    private Map<String, List<String>> apiLogList;
    private Map<String, List<String>> excludeApiList;

    public NetworkAnalysisInterceptor() {
        executor = ThreadPool.newSingleThreadExecutor("NetworkAnalysisInterceptor");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // 初始化上报参数
        if (apiLogRate == -1 || apiLogList == null) {
            ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
            if (serverConfig != null) {
                apiLogRate = serverConfig.getApiLogRate();
                mod = apiLogRate + 1;
                apiLogList = serverConfig.getApiLogList();
                excludeApiList = serverConfig.getExcludeApiList();
            }
        }

        long t1 = SystemClock.elapsedRealtime();
        Request request = chain.request();
        Response response;

        try {
            response = chain.proceed(request);
            // 网络正常
            // 判断上传概率是否大于0
            if (apiLogRate > 0) {
                // The task is built on this thread before the response is returned, so its
                // constructor buffers the body before the caller reads it.
                executor.execute(new ApiLogTask(t1, response, null, request));
            }

            return response;
        } catch (IOException e) {
            // 网络异常，比如网络超时
            if (apiLogRate > 0) {
                executor.execute(new ApiLogTask(t1, null, e, request));
            }

            // The exception is rethrown, so logging never changes how the call fails.
            throw e;
        }
    }

    private class ApiLogTask implements Runnable {
        private long startTime;
        private Response response;
        private Buffer responseBody;
        private IOException exception;
        private Request request;
        /**
         * 400 remains the reported status when there is no response, for example on a timeout.
         */
        private int statusCode = 400;
        private long responseLength;

        ApiLogTask(long startTime, Response response, IOException e, Request request) {
            this.startTime = startTime;
            this.exception = e;
            this.request = request;
            this.response = response;

            if (response != null) {
                statusCode = this.response.code();
                if (this.response.body() != null) {
                    responseLength = this.response.body().contentLength();
                    BufferedSource source = this.response.body().source();
                    try {
                        // request all the body.
                        source.request(Long.MAX_VALUE);
                        responseBody = source.buffer().clone();
                        // A contentLength of -1 means the length is unknown, so the size of the
                        // buffered copy is used instead.
                        if (responseLength < 0) {
                            responseLength = responseBody.size();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void run() {
            reportApiLog();
        }

        private void reportApiLog() {
            String host = request.url().host();
            String endPath = request.url().encodedPath();
            LogUtil.d("NetworkAnalysisInterceptor", "host:" + host);
            LogUtil.d("NetworkAnalysisInterceptor", "encodedPath:" + endPath);
            String requestUrl = request.url().toString();
            boolean isTracePath = false;
            if (apiLogList == null) return;
            // 是否需要上报的url
            NetworkAnalysisManager networkAnalysisManager = NetworkAnalysisManager.getInstance();
            // Each config key is a trace flag whose monitor host is matched against this request.
            // Checking stops at the first key that matches.
            for (Map.Entry<String, List<String>> entry : apiLogList.entrySet()) {
                isTracePath = networkAnalysisManager.isTraceReportApiLog(entry.getKey(), request.url().toString(),
                        entry.getValue(), excludeApiList == null ? null : excludeApiList.get(entry.getKey()));

                if (isTracePath) {
                    break;
                }
            }

            if (!isTracePath) return;
            // 进行概率上报
            long currentCount = count.getAndIncrement();
            if (currentCount % mod != 0) {
                LogUtil.d("NetworkAnalysisInterceptor", "未达到上报要求，当前值：" + currentCount);
                return;
            }

            Map<String, Object> eventMap = new HashMap<>(12);
            String traceId = UUID.randomUUID().toString();

            // 网络耗时(毫秒)
            long elapsedTime = SystemClock.elapsedRealtime() - startTime;

            // 上传内容大小
            long postData = 0L;
            // contentLength can throw for some body types. In that case the error is logged and
            // reqLen stays 0.
            try {
                if (request != null && request.body() != null) {
                    postData = request.body().contentLength();
                }
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }

            eventMap.put("url", requestUrl);
            eventMap.put("method", request.method());
            eventMap.put("cost", elapsedTime);
            eventMap.put("reqLen", String.valueOf(postData));
            eventMap.put("resLen", String.valueOf(responseLength));

            // 请求是否失败
            if (exception != null) {
                eventMap.put("rs", "fail");
                if (exception instanceof SocketTimeoutException) {
                    eventMap.put("message", "timeout");
                } else {
                    eventMap.put("message", Log.getStackTraceString(exception));
                }
            } else if ((response != null && response.isSuccessful())) {
                try {
                    String respStr = responseBody.readString(UTF8);
                    Gson gson = new Gson();
                    SdkHttpResult sdkHttpResult = gson.fromJson(respStr, SdkHttpResult.class);
                    eventMap.put("rs", sdkHttpResult.isSuccess() ? "success" : "fail");

                    if (sdkHttpResult.isSuccess()) {
                        eventMap.put("message", TextUtils.isEmpty(sdkHttpResult.getRtnCode()) ? "SUCCESS" : sdkHttpResult.getRtnCode());
                    } else {
                        eventMap.put("message", TextUtils.isEmpty(sdkHttpResult.getRtnCode()) ? "Other" : sdkHttpResult.getRtnCode());
                    }
                } catch (Exception e) {
                    eventMap.put("rs", "fail");
                    eventMap.put("message", Log.getStackTraceString(e));
                }
            } else {
                eventMap.put("rs", "fail");
                eventMap.put("message", "serverError");
            }

            // HTTP状态码
            eventMap.put("status", String.valueOf(statusCode));

            // The request's "sign" parameter is used as the trace id when present, so the server
            // can correlate the call. Otherwise a random UUID is used.
            String traceIdJson = SdkHttpUtil.getRequestParamByJson(request, "sign");
            eventMap.put("traceId", !TextUtils.isEmpty(traceIdJson) ? traceIdJson : traceId);
            IxriZaLogger.logInfo("apiLog", eventMap, null);
        }
    }
}
