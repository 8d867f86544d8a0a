/*
 * Event record that travels from creation through the local log table into the upload body. Two
 * Gson setups meet here. The static GSON writes upload JSON without the bookkeeping fields.
 * convert reads stored JSON with a plain Gson and then restores id and priority from the row.
 * compareTo sets the queue order: HIGH before NORMAL, and older before newer within one priority.
 */
package com.ixriza.sdk.component.logger;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixriza.sdk.component.logger.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One log event. The fields that change per event are filled by BodyFactory; the shared ones
 * (CommonBodyBean) are merged in when the request body is built.
 */
public class LogBean implements Comparable<LogBean> {
    /**
     * Row id in the log table; -1 means the bean is not stored.
     */
    public int id = -1;
    public String eventName;
    /**
     * Starts as an empty map, so a bean with no params serialises as {} rather than leaving the
     * field out.
     */
    public Map<String, Object> eventParams = new HashMap<>();
    public Priority priority = Priority.NORMAL;
    /**
     * 1: error, straight to the network queue; 2: info, saved to the database first.
     */
    public int process;
    public String appId;
    public String adId;
    public String ltDeviceId;
    public String sdkVersion;
    /**
     * Numeric text; compareTo parses it as a long, and any unparseable value counts as 0.
     */
    public String timestamp;
    public long duration;
    public AppInfoBean appInfo = new AppInfoBean();
    public DeviceInfoBean deviceInfo = new DeviceInfoBean();

    public static class AppInfoBean {
        public String appLang;
        public String channel;
    }

    public static class DeviceInfoBean {
        public String deviceLang;
        public String network;
        public String freeStorage;
    }

    /**
     * Gson for the upload body: the bookkeeping fields id, priority and process stay local and
     * are not sent to the server.
     */
    private static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Only LogBean's own fields are dropped; nested beans keep fields that share
                    // these names.
                    if (f.getDeclaringClass() != LogBean.class) {
                        return false;
                    }
                    String name = f.getName();
                    return "id".equals(name) || "priority".equals(name) || "process".equals(name);
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    public static Gson getGson() {
        return GSON;
    }

    /**
     * Rebuilds beans from stored rows; the row id and priority come from the row. Rows whose
     * content cannot be parsed are skipped.
     */
    public static List<LogBean> convert(List<LogEntity> logEntities) {
        List<LogBean> logBeans = new ArrayList<>();
        if (logEntities == null) {
            return logBeans;
        }
        // A plain Gson also reads fields the upload GSON skips, if the stored JSON has them; id
        // and priority are then overwritten from the row.
        Gson gson = new Gson();
        for (LogEntity logEntity : logEntities) {
            if (logEntity == null) {
                continue;
            }
            try {
                // Null or empty content yields null and is skipped below; malformed JSON throws
                // and is only logged.
                LogBean logBean = gson.fromJson(logEntity.getContent(), LogBean.class);
                if (logBean == null) {
                    continue;
                }
                logBean.id = logEntity.getId();
                // A null row priority keeps the value parsed from the JSON.
                if (logEntity.getPriority() != null) {
                    logBean.priority = logEntity.getPriority();
                }
                logBeans.add(logBean);
            } catch (Exception e) {
                Utils.loge("日志数据解析失败: " + logEntity.getContent());
            }
        }
        return logBeans;
    }

    /**
     * HIGH comes out of the queue before NORMAL; within one priority the older event first.
     */
    @Override
    public int compareTo(LogBean other) {
        // The reversed subtraction puts higher ordinals first. This HIGH (1) against NORMAL (0)
        // gives 0 - 1 = -1, so this sorts first. A null priority ranks -1, after NORMAL.
        int rank = rank(other.priority) - rank(priority);
        if (rank != 0) {
            return rank;
        }
        // Ties are ordered by timestamp, ascending: "1000" sorts before "2000". A non-numeric
        // timestamp counts as 0 and so sorts first.
        return Long.compare(parseTime(timestamp), parseTime(other.timestamp));
    }

    private static int rank(Priority priority) {
        return priority == null ? -1 : priority.ordinal();
    }

    private static long parseTime(String timestamp) {
        try {
            return Long.parseLong(timestamp);
        } catch (Exception e) {
            return 0L;
        }
    }

    @Override
    public String toString() {
        // Shows the local fields that the upload JSON leaves out, followed by that JSON.
        return "LogBean{id=" + id + ", priority=" + priority + ", process=" + process
                + ", body=" + GSON.toJson(this) + '}';
    }
}
