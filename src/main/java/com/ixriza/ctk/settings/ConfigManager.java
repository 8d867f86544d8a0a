/*
 * Holds the report policy, upload period and stored-log limit, loads them from SharedPreferences,
 * and refreshes them and a server time offset through two network requests started by init. The
 * server's config reply is saved to preferences and reloaded into the fields, and then
 * TickScheduler is asked to start. The getters clamp out-of-range values before returning them.
 * The time offset is kept only in memory and stays 0 until a reply arrives.
 */
package com.ixriza.ctk.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.ctk.device.Logger;
import com.ixriza.ctk.device.TimeUtils2;
import com.ixriza.ctk.http.ApiObserver;
import com.ixriza.ctk.http.ApiRequest;
import com.ixriza.ctk.http.ApiResponse;
import com.ixriza.ctk.http.HttpClientManager;
import com.ixriza.ctk.http.report.ReportApi;
import com.ixriza.ctk.http.report.RequestBodyBuilder;
import com.ixriza.ctk.model.EventConfigModel;
import com.ixriza.ctk.report.TickScheduler;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上报策略
 * 上报周期，默认180秒
 * 日志存储总条数，默认100条
 *
 */
public class ConfigManager {

    /**
     * 上报策略：实时上报
     */
    public static final int POLICY_REALTIME = 1;

    /**
     * 上报策略：批量上报
     */
    public static final int POLICY_BATCH = 2;

    /**
     * 默认的上报策略：实时上报
     */
    public static final int POLICY_DEFAULT = ConfigManager.POLICY_REALTIME;

    /**
     * 上报周期（秒），默认180秒
     */
    public static final long DEFAULT_PERIOD = 180;

    /**
     * 存储策略下最大存储日志数
     */
    public static final int DEFAULT_MAX_SIZE = 100;

    /**
     * 保存日志上报相关配置的名称
     */
    private static final String PREFS_NAME = "CTK_CONFIG";

    /**
     * 日志上报策略配置名称
     */
    private static final String KEY_POLICY = "CTK_POLICY";

    /**
     * 日志上报周期配置名称
     */
    private static final String KEY_PERIOD = "CTK_PERIOD";

    /**
     * 日志存储最大条目数配置名称
     */
    private static final String KEY_MAX_SIZE = "CTK_MAX_SIZE";

    /**
     * 日志标记
     */
    private static final String TAG = Logger.tagPrefix + ConfigManager.class.getSimpleName();

    /**
     * Set in init; loadConfig and saveConfig both dereference it, so init must run before either.
     */
    private SharedPreferences prefs;

    /**
     * 日志上报策略
     */
    private int policy;

    /**
     * 日志上报间隔
     */
    private long period;

    /**
     * 缓存日志的最大数量
     */
    private int maxSize;

    /**
     * 时间差
     */
    private long timeDiff = 0;

    private static class InstanceHolder {
        private static final ConfigManager instance = new ConfigManager();
    }

    private ConfigManager() {
        // 无参构造
    }

    public static ConfigManager getInstance() {

        return ConfigManager.InstanceHolder.instance;
    }

    /**
     * Same as getInstance (the name the reporters use).
     */
    public static ConfigManager onFinish() {
        return getInstance();
    }

    /**
     * 初始化配置
     *
     * @param context 上下文
     */
    public void init(Context context) {

        // Opened before loadConfig, which reads from it. The two requests below run on io, and
        // their callbacks may arrive in either order.
        prefs = context.getSharedPreferences(ConfigManager.PREFS_NAME, Context.MODE_PRIVATE);

        //加载保存在本地的配置信息
        loadConfig();

        //加载服务器的配置信息
        HttpClientManager.getInstance().subscribeOnIo(new EventConfigRequest(), new EventConfigCallback());

        // 获取最新的时间差
        HttpClientManager.getInstance().subscribeOnIo(new TimeRequest(), new TimeDiffCallback());
    }

    /**
     * 从本地加载配置信息
     */
    private void loadConfig() {

        // Missing keys fall back to the defaults: policy 1, period 180 seconds and maxSize 100.
        policy = prefs.getInt(ConfigManager.KEY_POLICY, ConfigManager.POLICY_DEFAULT);
        period = prefs.getLong(ConfigManager.KEY_PERIOD, ConfigManager.DEFAULT_PERIOD);
        maxSize = prefs.getInt(ConfigManager.KEY_MAX_SIZE, ConfigManager.DEFAULT_MAX_SIZE);

        Logger.logDebug(TAG, "缓存的日志配置信息为：policy=" + policy + ", period=" + period + ", maxSize=" + maxSize);
    }

    /**
     * 保存配置信息到本地
     */
    private void saveConfig(EventConfigModel model) {

        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(ConfigManager.KEY_POLICY, model.getPolicy());
        editor.putLong(ConfigManager.KEY_PERIOD, model.getPeriod());
        editor.putInt(ConfigManager.KEY_MAX_SIZE, model.getMaxSize());

        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the loadConfig that follows in the callback reads the new values.
        editor.apply();
    }

    /**
     * 获取日志上报策略
     *
     * @return 返回日志上报策略的值
     */
    public int getPolicy() {

        // Any value other than 1 or 2 is reset to the default, so a stored 0 or 3 returns 1.
        // Before init the field is 0, so this also returns 1.
        if (policy != ConfigManager.POLICY_REALTIME && policy != ConfigManager.POLICY_BATCH) {
            policy = ConfigManager.POLICY_DEFAULT;
        }

        return policy;
    }

    /**
     * 获取日志上报间隔时长
     *
     * @return 返回日志上报间隔时长（按秒计）
     */
    public long getPeriod() {

        // Only a floor is enforced: a server period of 60 returns 180, while 600 is returned
        // unchanged. Before init the field is 0, so this returns 180.
        if (period < ConfigManager.DEFAULT_PERIOD) {
            period = ConfigManager.DEFAULT_PERIOD;
        }

        return period;
    }

    /**
     * 获取本地缓存日志的最大数量
     *
     * @return 返回本地缓存日志的最大数量
     */
    public int getMaxSize() {

        // Only a ceiling is enforced: 500 becomes 100, while 0 or negative values pass through
        // unchanged.
        if (maxSize > ConfigManager.DEFAULT_MAX_SIZE) {
            maxSize = ConfigManager.DEFAULT_MAX_SIZE;
        }

        return maxSize;
    }

    /**
     * The offset from the last successful time reply, or 0 if none has arrived.
     */
    public long getTimeDiff() {
        return timeDiff;
    }

    private void setTimeDiff(long timeDiff) {
        this.timeDiff = timeDiff;
    }

    private class TimeRequest extends ApiRequest {

        @Override
        public Observable<ApiResponse> request(ReportApi api) {
            return api.postRunTimeSync(RequestBodyBuilder.buildRequestBody(getParams(), GsonHelper.getInstance().getGson()));
        }

        @Override
        public Map<String, Object> getParams() {
            Map<String, Object> params = new HashMap<>();
            // Device time goes under the key time; the dtime in the reply is what TimeDiffCallback
            // stores.
            params.put("time", TimeUtils2.nowSeconds());

            return params;
        }
    }

    private class TimeDiffCallback extends ApiObserver {

        @Override
        public void onSuccess(String response) {

            try {

                // getLong throws when dtime is absent or not a number, and the catch then leaves
                // the previous offset in place.
                long dtime = new JSONObject(response).getLong("dtime");

                setTimeDiff(dtime);

                Logger.logDebug(TAG, "从接口获取到的时间差为：" + timeDiff);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class EventConfigRequest extends ApiRequest {

        @Override
        public Observable<ApiResponse> request(ReportApi api) {
            // Sent with no parameters, matching the null returned by getParams.
            return api.postRunEventList(RequestBodyBuilder.buildRequestBody(null, null));
        }

        @Override
        public Map<String, Object> getParams() {
            return null;
        }
    }

    private class EventConfigCallback extends ApiObserver {

        @Override
        public void onSuccess(String response) {

            try {
                Logger.logError(TAG, "eventconfig:onSuccess:" +response);
                JSONObject jsonObject = new JSONObject(response);
                // getJSONArray throws if event_configs is missing; that is caught below and leaves
                // the loaded config as it was.
                JSONArray jsonArray = jsonObject.getJSONArray("event_configs");
                Gson gson = new Gson();
                String arrayStr = jsonArray.toString();

                Type type = new TypeToken<ArrayList<EventConfigModel>>() {
                }.getType();
                List<EventConfigModel> list = gson.fromJson(arrayStr, type);

                Logger.logError(TAG, "从接口中获取的日志配置信息为：" + list);

                if (list != null && list.size() > 0) {

                    for (EventConfigModel model : list) {
                        // Only the first entry named default is applied, and all other entries are
                        // ignored.
                        if ("default".equals(model.getName())) {
                            // Saved and then reloaded, so the fields hold the stored values. If
                            // the scheduler is already running, startTicking returns early and the
                            // interval keeps its old period.
                            saveConfig(model);
                            loadConfig();

                            // 配置更新成功后，尝试启动调度器
                            TickScheduler.getInstance().startTicking();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
