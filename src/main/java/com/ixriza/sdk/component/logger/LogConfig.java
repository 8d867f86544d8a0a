/*
 * Holds the logger's settings, which are fixed once its Builder creates a LogConfig, plus a static
 * environment that picks the report server. The Builder starts from defaults, and each setter
 * ignores invalid input and keeps the previous value. create copies the Builder's fields into a
 * new LogConfig.
 */
package com.ixriza.sdk.component.logger;

import android.text.TextUtils;

import com.ixriza.sdk.component.logger.network.BasicLogPusher;
import com.ixriza.sdk.component.logger.network.LogPusher;

import java.util.HashMap;
import java.util.Map;

public class LogConfig {
    //1、调试服， 2、生产服，3、Beta服
    public static final int ENVIRONMENT_DEBUG = 1;
    public static final int ENVIRONMENT_RELEASE = 2;
    public static final int ENVIRONMENT_BETA = 3;
    // 默认是生产服
    public static int environment = ENVIRONMENT_RELEASE;
    public static final String URL_DEBUG = "http://report-debug.example";
    public static final String URL_RELEASE = "https://report.example";
    public static final String URL_BETA = "http://report-beta.example";
    public static final String URL_PATH = "/v0.1/client/report";

    public final boolean errorEnable;
    public final boolean infoEnable;
    public final long pushIntervalMs;
    public final int pushCount;
    public final String url;
    public final LogPusher logPusher;

    /**
     * This is the same map object the Builder filled, not a copy. More extraHttpHeader calls on
     * that Builder after create therefore also change this config's headers.
     */
    public final Map<String, String> extraHttpHeader;

    private LogConfig(Builder builder) {
        extraHttpHeader = builder.extraHttpHeader;
        logPusher = builder.logPusher;
        url = builder.url;
        errorEnable = builder.errorEnable;
        infoEnable = builder.infoEnable;
        pushIntervalMs = builder.pushIntervalMs;
        pushCount = builder.pushCount;
    }

    /**
     * Any value other than debug or beta falls back to release. Example: environment 3 gives
     * URL_BETA + URL_PATH.
     */
    public static String getServerUrl(){
        int environment = LogConfig.environment;
        final String serverUrl;
        if (environment == ENVIRONMENT_DEBUG) {
            serverUrl = URL_DEBUG;
        } else if (environment == ENVIRONMENT_BETA) {
            serverUrl = URL_BETA;
        } else {
            serverUrl = URL_RELEASE;
        }
        return serverUrl+URL_PATH;
    }

    public static boolean releaseEnv() {
        return environment == ENVIRONMENT_RELEASE;
    }

    @Override
    public String toString() {
        return "LogConfig{" +
                ", url='" + url + '\'' +
                ", errorEnable=" + errorEnable +
                ", infoEnable=" + infoEnable +
                ", pushIntervalMs=" + pushIntervalMs +
                ", pushCount=" + pushCount +
                '}';
    }

    public static class Builder {
        private String extraJsonBody;
        private boolean errorEnable;
        private boolean infoEnable;
        private long pushIntervalMs; // 定时上报日志的间隔
        private int pushCount; // 达到指定数量时上报

        private Map<String, String> extraHttpHeader;
        private String url;
        private LogPusher logPusher;

        /**
         * Defaults: errors on, info off, push every 10 items or every 600000 ms (1000 * 60 * 10,
         * ten minutes). The url comes from the environment set at this moment.
         */
        public Builder() {
            extraHttpHeader = new HashMap<>();
            url = getServerUrl();
            logPusher = BasicLogPusher.getLogPusher();
            errorEnable = true;
            infoEnable = false;
            pushCount = 10;
            pushIntervalMs = 1000 * 60 * 10;
        }

        public Builder errorEnable(boolean errorEnable) {
            this.errorEnable = errorEnable;
            return this;
        }

        public Builder infoEnable(boolean infoEnable) {
            this.infoEnable = infoEnable;
            return this;
        }

        /**
         * Zero or negative values are ignored, so pushIntervalMs(0) keeps 600000.
         */
        public Builder pushIntervalMs(long pushIntervalMs) {
            if (pushIntervalMs > 0) {
                this.pushIntervalMs = pushIntervalMs;
            }
            return this;
        }

        /**
         * Only positive counts are taken, so pushCount(-1) keeps the default 10.
         */
        public Builder pushCount(int pushCount) {
            if (pushCount > 0) {
                this.pushCount = pushCount;
            }
            return this;
        }

        // 额外的 HTTP 请求头
        public Builder extraHttpHeader(Map<String, String> header) {
            // Entries are merged, so repeated calls accumulate and a later value wins for the same
            // key.
            if (header != null) {
                extraHttpHeader.putAll(header);
            }
            return this;
        }

        // 自定义日志上报
        public Builder logPusher(LogPusher pusher) {
            if (pusher != null) {
                logPusher = pusher;
            }
            return this;
        }

        /**
         * A null or empty url keeps the environment URL chosen in the constructor.
         */
        public Builder url(String url) {
            if (!TextUtils.isEmpty(url)) {
                this.url = url;
            }
            return this;
        }

        public LogConfig create() {
            return new LogConfig(this);
        }
    }
}
