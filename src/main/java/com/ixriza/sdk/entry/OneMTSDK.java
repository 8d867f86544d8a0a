/*
 * Main static entry point of the SDK: setters for game identity, language, channel and HTTP
 * environment forward to IxriZaCore, while init starts the logger and then each module listed by
 * SDKConfigManager. Order matters: the environment should be set before init, since init reads it
 * to pick the logger's environment. prepare should have completed before init, so that the
 * identifier cost kept in adidCostMillis is known when init reports it. Read-only helpers expose
 * app info, the parsed SDK config and the system locale.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.IxriZaLanguage;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.provider.SocialProvider;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.core.util.LanguageUtil;
import com.ixriza.sdk.core.util.LogSDKInfoProvider;
import com.ixriza.sdk.entry.util.IxrizaContextWrapper;
import com.ixriza.sdk.identifier.IdCompletionCallback;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.report.base.ReportManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 该类为对外 API 接口类
 */
public class OneMTSDK {

    /**
     * Reported as sdkVersion by getAppInfo and returned by getSdkVersion.
     */
    private static final String sdkVersion = "3.16.2";
    private static final String buildTime = "20210304161914";

    /**
     * Numeric environment codes written by getAppInfo; defaultEnvironmentCode covers any
     * environment other than DEV, DEBUG and BETA.
     */
    private static final int devEnvironmentCode = 0;
    private static final int debugEnvironmentCode = 10;
    private static final int betaEnvironmentCode = 20;
    private static final int defaultEnvironmentCode = 30;

    /**
     * 设置 SDK 日志输出级别
     *
     * @param logLevel 日志级别
     */
    public static void setLogLevel(int logLevel) {
        LogUtil.setLogLevel(logLevel);
    }

    /**
     * 设置游戏是否处于审核中
     *
     * @param isReviewing 是否处于审核中
     */
    public static void setGameReviewing(boolean isReviewing) {
        IxriZaCore.setGameReviewing(isReviewing);
    }

    /**
     * 设置游戏渠道（推广渠道）
     * @param channel 渠道值
     */
    public static void setGameChannel(String channel) {
        IxriZaCore.setGameChannel(channel);
    }


    /**
     * 将 SDK 切换为 DEBUG 环境
     */
    @Deprecated
    public static void setDebugHttpEnvironment() {
        IxriZaCore.setDebugHttpEnvironment();
    }

    /**
     * 将 SDK 切换为 BETA 环境
     */
    @Deprecated
    public static void setBetaHttpEnvironment() {
        IxriZaCore.setBetaHttpEnvironment();
    }

    /**
     * 设置 IxriZa SDK 当前环境变量
     * <pre>
     *     OneMTSDK.setAppEnvironment(OneMTSDKHttpEnvironment.BETA); //设置 IxriZa SDK 当前环境变量为 beta 环境
     * </pre>
     *
     * @param environment 当前 SDK 的环境变量
     */
    public static void setAppEnvironment(OneMTSDKHttpEnvironment environment) {
        IxriZaCore.setAppEnvironment(environment);
    }

    /**
     * 设置游戏语言
     * @param language 取值应该参见OneMTLanguage中所有语言
     */
    public static void setGameLanguage(IxriZaLanguage language) {
        try {
            // A failure in IxriZaCore is logged and swallowed, so the caller gets no sign that the
            // language was not applied.
            IxriZaCore.setGameLanguage(language);
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * Maps the index through IxriZaLanguage.getLanguageByIndex; any failure, including for an
     * unknown index, is logged instead of thrown.
     */
    public static void setGameLanguage(int languageIndex) {
        try {
            IxriZaLanguage language = IxriZaLanguage.getLanguageByIndex(languageIndex);
            setGameLanguage(language);
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 设置游戏版本号
     *
     * @param gameVersion   游戏版本号
     */
    public static void setGameVersion(String gameVersion) {
        IxriZaCore.setGameVersion(gameVersion);
    }

    /**
     * 游戏玩家上线，游戏玩家的 Id 或游戏服 Id 为空时会记录错误日志
     *
     * @param gamePlayerName 玩家名称
     * @param gamePlayerId 该参数不能为空
     * @param gameServerId 该参数不能为空
     * @param playerLevel 玩家等级
     * @param playerVip 玩家 VIP 等级
     */
    public static void gameOnline(String gamePlayerName, String gamePlayerId,
                                  String gameServerId, String playerLevel, String playerVip) {
        // The core call runs first and unconditionally, so an empty player or server id is still
        // forwarded and only afterwards logged as an IllegalArgumentException.
        IxriZaCore.gameOnline(gamePlayerName, gamePlayerId, gameServerId, playerVip, IxriZaCore.getAppVersion());
        if (TextUtils.isEmpty(gamePlayerId) || TextUtils.isEmpty(gameServerId)) {
            try {
                // The exception is logged, never thrown; a failure inside the logger itself is
                // only printed.
                IxriZaLogger.logError(new IllegalArgumentException("gameOnline(playerName:"+ gamePlayerName + ",playerId:"
                        + gamePlayerId + ",serverId:" + gameServerId +")"));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Wraps newBase in a context using the locale mapped from the current game language; when
     * LanguageUtil maps no locale, the context is returned unwrapped and keeps its own
     * configuration.
     */
    public static Context attachBaseContext(Context newBase) {
        Locale currentLocale = LanguageUtil.getLocaleForLang(IxriZaCore.getGameLanguage());
        if (null != currentLocale) {
            return IxrizaContextWrapper.wrap(newBase, currentLocale);
        } else {
            return newBase;
        }
    }

    /**
     * 游戏重回在线
     */
    public static void gameReline() {
        IxriZaCore.gameReline();
    }

    /**
     * 返回游戏登陆界面或登出游戏角色
     */
    public static void gameOffline() {
        IxriZaCore.gameOffline();
    }

    /**
     * 更新游戏角色信息
     *
     * @param roleName 角色名
     * @param roleId 角色 Id
     * @param serverId 服务器 Id
     * @param level 角色等级
     * @param vip VIP 等级
     */
    public static void updateGamePlayer(String roleName, String roleId, String serverId, String level, String vip) {
        try {
            // Any failure in SocialProvider is logged, not thrown.
            SocialProvider.updateGamePlayer(roleName, roleId, serverId, level, vip);
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 释放 SDK
     */
    public static void release(){
        try {
            IxriZaCore.release();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 预先获取设备标识，并记录获取耗时
     * @param context 上下文
     */
    public static void prepare(Context context, IdCompletionCallback idCompletionCallback) {
        // A null context returns without calling idCompletionCallback.
        if (context == null) return;
        // The cost spans from this call until onComplete fires; for example, a completion 350 ms
        // later stores 350 in adidCostMillis before the caller's callback runs.
        final long startTime = System.currentTimeMillis();
        IxriZaIdentifier.getInstance(context).setCompletionCallback(new IdCompletionCallback() {
            @Override
            public void onComplete() {
                adidCostMillis = System.currentTimeMillis() - startTime;
                if (idCompletionCallback != null) {
                    idCompletionCallback.onComplete();
                }
            }
        });
    }


    /**
     * Written by prepare's completion callback and read by reportAdidCost during init; it stays 0
     * if prepare was never called or has not completed by then.
     */
    private static long adidCostMillis = 0;

    /**
     * 设置是否为国内版本
     * @param isChinaVersion 是否为国内版本
     */
    public static void setChinaVersion(boolean isChinaVersion) {
        // Both IxriZaCore and IxriZaIdentifier receive the same flag in this one call.
        IxriZaCore.setChinaVersion(isChinaVersion);
        IxriZaIdentifier.setChinaVersion(isChinaVersion);
    }


    /**
     * Builds a fresh map on each call: appId and channel appear only when the config holds
     * appInfo, sdkVersion and appVersion always, and environment only when an HTTP environment is
     * set.
     */
    public static Map<String,Object> getAppInfo() {
        Map<String,Object> appInfo = new HashMap<>(8);
        if (SDKConfigManager.getSDKConfig().appInfo != null) {
            appInfo.put("appId", SDKConfigManager.getSDKConfig().appInfo.appId);
            appInfo.put("channel",SDKConfigManager.getSDKConfig().appInfo.channel);
        }
        appInfo.put("sdkVersion",sdkVersion);
        appInfo.put("appVersion", IxriZaCore.getAppVersion());

        OneMTSDKHttpEnvironment httpEnvironment = IxriZaCore.getHttpEnvironment();
        if(httpEnvironment != null) {
            // Starts at the default code, so any enum constant without a case here maps to 30; for
            // example BETA gives 20 and DEV gives 0.
            int environment = defaultEnvironmentCode;
            switch (httpEnvironment) {
                case DEV:
                    environment = devEnvironmentCode;
                    break;
                case DEBUG:
                    environment = debugEnvironmentCode;
                    break;
                case BETA:
                    environment = betaEnvironmentCode;
                    break;
            }
            appInfo.put("environment", environment);
        }

        return appInfo;
    }

    public static Locale getSystemLocale(){
        return IxriZaCore.getSystemLocale();
    }

    /**
     * 初始化 SDK 日志模块及配置中的各模块
     */
    public static void init(Activity activity) {
        // Unlike the other entry points, init throws rather than logs on bad input.
        if (activity == null) {
            throw new IllegalArgumentException("初始化SDK失败，传入的 activity 不能为 null");
        }

        // The logger environment must be set before IxriZaLogger.init, which follows; any other
        // environment leaves the logger default.
        if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.DEBUG) {
            IxriZaLogger.setDebugEnvironment();
        } else if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.BETA) {
            IxriZaLogger.setBetaEnvironment();
        }
        IxriZaLogger.init(IxriZaCore.getApplication(), new LogSDKInfoProvider());
        reportAdidCost();
        SDKConfig sdkConfig = SDKConfigManager.getSDKConfig();
        // 初始化模块
        for (String modulePath : SDKConfigManager.getCurrentModulesInitRouterPathList()) {
            if (TextUtils.isEmpty(modulePath)) {
                continue;
            }
            Log.i("OneMTSDK", "初始化模块开始：" + modulePath);
            // The navigation result is cast to IModuleService, so a path that resolves to some
            // other type fails with ClassCastException rather than reaching the null branch.
            IModuleService moduleService = (IModuleService) ARouter.getInstance().build(modulePath).navigation();
            if (moduleService != null) {
                moduleService.initModule(activity, sdkConfig);
                Log.i("OneMTSDK", "初始化模块成功：" + modulePath);
            } else {
                try {
                    Map map = new HashMap<>();
                    map.put("where","OneMTSDK|init");
                    map.put("what","初始化SDK失败，请检查onemt-sdk-config.json配置文件中的 " +
                            modulePath + " 是否正确");
                    IxriZaLogger.logInfo("sdkConfig", map);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                throw new IllegalArgumentException("初始化SDK失败，请检查onemt-sdk-config.json配置文件中的 "
                        + modulePath + " 是否正确");
            }
        }
        // Runs only after every listed module initialized without throwing.
        ReportManager.getInstance().reportStartup();
    }

    private static void reportAdidCost(){
        // Capacity 2 with load factor 1 holds the single entry without a resize.
        Map<String,Object> map = new HashMap<>(2, 1f);
        map.put("cost", adidCostMillis);
        IxriZaLogger.logInfoWithoutSwitch("adidCost", map);
    }

    public static Map<String, Object> getSdkConfig(){
        // Parses the current SDKConfig into a map through GsonUtil on each call.
        return GsonUtil.parseToMap(SDKConfigManager.getSDKConfig());
    }

    @Deprecated
    public static String getSdkVersion() {
        return sdkVersion;
    }
}
