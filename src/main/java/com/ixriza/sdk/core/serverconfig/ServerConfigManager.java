/*
 * Keeps one process-wide ServerConfig. It is loaded from a SharedPreferences JSON cache when the
 * singleton is built and refreshed from the server by requestServerConfig. A fetched config
 * replaces the in-memory one and is cached only if its updateTime is positive; parse failures fall
 * back to a default ServerConfig and are logged through IxriZaLogger. When a request completes, a
 * ServerConfigEvent is posted on the default EventBus and the logger switches from the config are
 * applied. getInstance needs IxriZaCore to be able to supply an application context, because the
 * constructor uses it.
 */
package com.ixriza.sdk.core.serverconfig;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.LogConfig;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.service.eventbus.ServerConfigEvent;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ServerConfigManager {

    /**
     * Preference file name, and the single key under which the raw JSON is stored.
     */
    private static String sharedPrefName = "SdkServerConfig";
    private static String configCacheKey = "ServerConfig";

    private SharedPrefUtil prefUtil;
    /**
     * In-memory copy returned by getServerConfig and replaced by a successful request.
     */
    private ServerConfig serverConfig;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static ServerConfigManager instance;

    private ServerConfigManager() {
        prefUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(), sharedPrefName);
        // Loaded eagerly, so getServerConfig has a value right after construction.
        loadServerConfig();
    }

    /** 从json数据中加载 serverConfig */
    private void loadServerConfig() {
        try {
            String content = getServerConfigJsonStr();
            // An empty cache, as on first run or after clearing, gives a default ServerConfig with
            // updateTime 0.
            if (StringUtil.isEmpty(content)) {
                serverConfig = new ServerConfig();
                return;
            }
            serverConfig = new Gson().fromJson(content, ServerConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
            // A default config keeps callers from seeing null after a bad cache entry.
            serverConfig = new ServerConfig();
            // 如果解析失败，则清空配置，防止配置数据解析不到
            prefUtil.putString(configCacheKey, "");
            // 上报解析异常
            Map<String, String> params = new HashMap<>();
            params.put("where", "ServerConfigManager|loadServerConfig");
            params.put("exception", Log.getStackTraceString(e));
            IxriZaLogger.logInfo("sdkServerConig", params);
        }
    }

    /** 获取单例 serverConfigManager */
    public static ServerConfigManager getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (ServerConfigManager.class) {
                if (instance == null) {
                    instance = new ServerConfigManager();
                }
            }
        }
        return instance;
    }

    /** 返回 serverConfig json数据字符串 */
    public String getServerConfigJsonStr() {
        return prefUtil.getString(configCacheKey, "");
    }

    /** 清除缓存的 serverConfig json 字符串 */
    public void cleanServerConfigCache() {
        prefUtil.putString(configCacheKey, "");
    }

    /** 清除缓存的 serverConfig json 字符串 */
    public void cleanServerConfigJsonStr() {
        prefUtil.putString(configCacheKey, "");
    }

    /** 接口 获取配置数据 */
    public ServerConfig getServerConfig() {
        // Reloads from the cache if the field is null.
        if (serverConfig == null) {
            loadServerConfig();
        }
        return serverConfig;
    }

    public void updateConfig(ServerConfig serverConfig) {
        if (serverConfig != null) {
            // Writes the serialized config to the cache only. The in-memory field keeps its
            // current object until loadServerConfig runs again.
            String json = GsonUtil.toJsonStr(serverConfig);
            prefUtil.putString(configCacheKey, json);
        }
    }

    /** 从服务器 获取数据 */
    public void requestServerConfig() {
        // Read before the request starts, so the generator sends the version held when the call
        // was made.
        long updateTime = getServerConfig().getUpdateTime();
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                ServerConfigApiService api = IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("sdkCommon"), ServerConfigApiService.class);
                Map<String, Object> commonParams = new HashMap<>();
                commonParams.put("clientversion", IxriZaCore.getSdkVersion());
                commonParams.put("gameversion", IxriZaCore.getAppVersion());
                Map<String, Object> params = new HashMap<>();
                params.put("appId", IxriZaCore.getGameAppId());
                // A negative stored time is sent as 0; for example, -5 becomes 0.
                params.put("updateTime", updateTime < 0 ? 0 : updateTime);
                return api.getServerConfig(SdkRequestBodyFactory.createRequestBody(commonParams, params));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String data) throws Exception {
                try {
                    // An empty or "{}" response is ignored, leaving both the current config and
                    // the cache as they were.
                    if (TextUtils.isEmpty(data) || "{}".equals(data)) {
                        return;
                    }
                    ServerConfig newServerConfig = new Gson().fromJson(data, ServerConfig.class);
                    // A config without a positive updateTime is discarded, so it cannot overwrite
                    // a valid cached one.
                    if (newServerConfig.getUpdateTime() <= 0) {
                        return;
                    }
                    // Memory is updated first, and the cache then stores the raw response text
                    // rather than a re-serialized object.
                    serverConfig = newServerConfig;
                    prefUtil.putString(configCacheKey, data);
                } catch (Exception e) {
                    // Makes sure later readers still get a default object if the field is null.
                    if (serverConfig == null) {
                        serverConfig = new ServerConfig();
                    }
                    // 上报解析异常及返回数据
                    Map<String, String> params = new HashMap<>();
                    params.put("where", "ServerConfigManager|requestServerConfig|onSuccess");
                    params.put("what", data);
                    params.put("exception", Log.getStackTraceString(e));
                    IxriZaLogger.logInfo("sdkServerConig", params);
                }
            }

            @Override
            protected void onFailed(Throwable error) {
                super.onFailed(error);

                if (serverConfig == null) {
                    serverConfig = new ServerConfig();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();

                // Posted even when the response left the config unchanged, so subscribers should
                // read getServerConfig rather than assume new data.
                EventBus.getDefault().post(new ServerConfigEvent());

                if (serverConfig != null) {
                    applyLogConfig(serverConfig.getSdkLogger());
                }
            }
        });
    }

    /**
     * A null sdkLogger leaves the logger untouched. When IxriZaLogger.logConfig is null, every
     * setting except the two switches comes from the builder's own defaults.
     */
    private void applyLogConfig(LoggerConfig sdkLogger) {
        if(sdkLogger != null) {
            // Only the switches come from the server; the rest of the current config stays.
            LogConfig current = IxriZaLogger.logConfig;
            LogConfig.Builder builder = new LogConfig.Builder();
            if (current != null) {
                builder.url(current.url).pushCount(current.pushCount).pushIntervalMs(current.pushIntervalMs)
                        .extraHttpHeader(current.extraHttpHeader).logPusher(current.logPusher);
            }
            IxriZaLogger.updateLogConfig(builder
                    .errorEnable(sdkLogger.isErrorEnable())
                    .infoEnable(sdkLogger.isInfoEnable())
                    .create());
        }
    }
}
