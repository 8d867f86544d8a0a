/*
 * Static holder for process-wide SDK state: the Application and game Activity, app id and key,
 * channel, versions, language, HTTP environment, review and China flags, and the current player's
 * profile. Start-up goes through initSdk or CoreModuleService into setupWithActivity. That method
 * checks the credentials, keeps the activity, registers the lifecycle callbacks once via
 * setApplication and requests the server config. Getters guarded by checkInitialized throw until
 * an Application has been set. The lifecycle callbacks count started activities to track
 * foreground state, while gameOnline, gameReline and gameOffline update player fields and post
 * EventBus events.
 */
package com.ixriza.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.JsonPrimitive;
import com.ixriza.sdk.callback.voice.GameBgmCallback;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.gameplayer.GamePlayerRoleManager;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.provider.ReportProvider;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.core.util.LanguageUtil;
import com.ixriza.sdk.core.util.LogSDKInfoProvider;
import com.ixriza.sdk.core.widget.activity.BaseActivity;
import com.ixriza.sdk.service.eventbus.GameOfflineEvent;
import com.ixriza.sdk.service.eventbus.GameOnlineEvent;
import com.ixriza.sdk.service.eventbus.GameRelineEvent;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class IxriZaCore {
    /**
     * Set once by setApplication; checkInitialized treats null as SDK not initialized.
     */
    private static Application application;  //全局唯一的application
    private static GameBgmCallback gameBgmCallback;
    private static String appVersion;

    /**
     * Kept statically for the process lifetime; it is the target of language updates and the
     * condition for reporting startup.
     */
    private static Activity gameActivity;    //初始化SDK时传入的Activity
    private static String gameAppId;         //游戏的AppId
    private static String gameAppKey;        //游戏的AppKey
    private static String gameChannel;       //游戏发行渠道
    private static String gameVersion;       //游戏版本号
    private static IxriZaLanguage gameLanguage;  //游戏语言

    private static boolean chinaVersion;

    private static final String GAME_VERSION_SP_NAME = "gameversion";
    private static final String GAME_VERSION_KEY = "gameversion";

    /**
     * Evaluated once when the class is first loaded, from the external storage root at that
     * moment.
     */
    public static final String BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "OneMTSDK" + File.separator;

    /**
     * Activities between onActivityStarted and onActivityStopped; 0 means none is visible.
     */
    private static int activityStartedCount = 0;
    /**
     * Starts true so the app counts as background until the first activity start is seen.
     */
    private static boolean appRunningOnBackground = true;

    private static boolean gameReviewing = false;

    private static Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The count goes from 0 to 1 on the first start after every activity has stopped, such
            // as launch or return from the home screen, which is when the app becomes foreground.
            activityStartedCount++;
            if (activityStartedCount == 1) {
                appRunningOnBackground = false;
                // Startup is reported only once setupWithActivity has stored the game activity;
                // starts before SDK init are counted but not reported.
                if (gameActivity != null){
                    ReportProvider.reportStartup();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Android starts the next activity before it stops the previous one, so moving between
            // the app's own activities keeps the count above zero and only leaving the app reaches
            // 0.
            activityStartedCount--;
            if (activityStartedCount == 0) {
                appRunningOnBackground = true;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    private static boolean isLogEnabled = false;
    private static String sdkVersion = "";
    private static String sdkPublishDate = "";

    /**
     * Defaults to RELEASE; setHttpEnvironment keeps the current value when given null.
     */
    private static OneMTSDKHttpEnvironment httpEnvironment = OneMTSDKHttpEnvironment.RELEASE;

    /**
     * Player fields default to empty strings rather than null, and clearGameUserInfo resets them
     * to the same.
     */
    private static String gamePlayerName = "";
    private static String gamePlayerId = "";
    private static String gameServerId = "";
    private static String gamePlayerVipLevel = "";
    private static String gamePlayerExtension = "";

    /**
     * Stays English until a caller sets it; no code in this class changes it on its own.
     */
    private static Locale systemLocale = Locale.ENGLISH;

    public static Locale getSystemLocale() {
        return systemLocale;
    }

    public static void setSystemLocale(Locale systemLocale) {
        IxriZaCore.systemLocale = systemLocale;
    }

    public static void setGameReviewing(boolean gameReviewing) {
        IxriZaCore.gameReviewing = gameReviewing;
    }

    public static boolean isGameReviewing() {
        return gameReviewing;
    }

    /**
     * Package-private accessors let CoreModuleService read the raw fields without the
     * checkInitialized guard, which would throw before setup.
     */
    static String getCachedAppId() {
        return gameAppId;
    }

    static String getCachedAppKey() {
        return gameAppKey;
    }

    static IxriZaLanguage getCachedLanguage() {
        return gameLanguage;
    }

    static String getCachedChannel() {
        return gameChannel;
    }

    public static boolean getChinaVersion() {
        return chinaVersion;
    }

    public static void setChinaVersion(boolean chinaVersion) {
        IxriZaCore.chinaVersion = chinaVersion;
    }

    public static void setGameBgmCallback(GameBgmCallback gameBgmCallback) {
        IxriZaCore.gameBgmCallback = gameBgmCallback;
    }

    public static GameBgmCallback getGameBgmCallback() {
        return gameBgmCallback;
    }

    /**
     * Stores credentials, channel and version directly, without persisting the version as
     * setGameVersion does; a null language keeps whatever language is already set. Then it runs
     * the shared activity setup.
     */
    static void initSdk(Activity activity, String appId, String appKey, String channel, String version, IxriZaLanguage language) {
        gameAppId = appId;
        gameAppKey = appKey;
        gameChannel = channel;
        gameVersion = version;
        if (language != null) {
            gameLanguage = language;
        }

        setupWithActivity(activity);
    }

    /**
     * Both initialization paths end here: it validates and stores the activity, registers the
     * application once, applies the current language (possibly null) to the activity and starts
     * the server-config request.
     */
    static void setupWithActivity(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("初始化SDK传入的Activity不能为空");
        }

        //校验游戏AppId及AppKey
        if (TextUtils.isEmpty(gameAppId) || TextUtils.isEmpty(gameAppKey)) {
            throw new IllegalArgumentException("AppId 和 AppKey 不能为空！！！");
        }

        gameActivity = activity;
        // Because setApplication ignores repeat calls, a second setup with another activity
        // updates gameActivity but keeps the first Application and its single callback
        // registration.
        setApplication(activity.getApplication());

        //设置语言
        LanguageUtil.updateLanguage(activity, gameLanguage);

        ServerConfigManager.getInstance().requestServerConfig();
    }

    /**
     * Throws ExceptionInInitializerError, which is an Error, so ordinary catch (Exception) blocks
     * do not catch it.
     */
    private static void checkInitialized() {
        if (application == null) {
            throw new ExceptionInInitializerError("请先进行初始化SDK后再调用！");
        }
    }

    /**
     * Guarded so the lifecycle callbacks are registered only once; a null argument or a second
     * call is ignored.
     */
    public static void setApplication(Application application) {
        if (IxriZaCore.application == null && application != null) {
            IxriZaCore.application = application;
            application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }

    public static Application getApplication() {
        checkInitialized();

        return application;
    }

    public static Context getApplicationContext() {
        checkInitialized();

        return application.getApplicationContext();
    }

    public static boolean isAppRunningOnBackground() {
        return appRunningOnBackground;
    }

    /**
     * Overwrites both values without checks; empty values are rejected only later, by
     * setupWithActivity.
     */
    public static void setGameAppToken(String appId, String appKey) {
        gameAppId = appId;
        gameAppKey = appKey;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static void setSdkVersion(String sdkVersion) {
        IxriZaCore.sdkVersion = sdkVersion;
    }

    public static String getSdkPublishDate() {
        return sdkPublishDate;
    }

    public static void setSdkPublishDate(String sdkPublishDate) {
        IxriZaCore.sdkPublishDate = sdkPublishDate;
    }

    public static boolean isLogEnabled() {
        return isLogEnabled;
    }

    public static void setLogEnabled(boolean logEnabled) {
        isLogEnabled = logEnabled;
    }

    public static OneMTSDKHttpEnvironment getHttpEnvironment() {
        return httpEnvironment;
    }

    public static void setHttpEnvironment(OneMTSDKHttpEnvironment httpEnvironment) {
        if (httpEnvironment != null) {
            IxriZaCore.httpEnvironment = httpEnvironment;
        }
    }

    public static void setDevHttpEnvironment() {
        httpEnvironment = OneMTSDKHttpEnvironment.DEV;
    }

    @Deprecated
    public static void setDebugHttpEnvironment() {
        httpEnvironment = OneMTSDKHttpEnvironment.DEBUG;
    }

    @Deprecated
    public static void setBetaHttpEnvironment() {
        httpEnvironment = OneMTSDKHttpEnvironment.BETA;
    }

    /**
     * Only RELEASE counts; DEV, DEBUG and BETA all give false.
     */
    public static boolean isHttpEnvironmentReleaseMode() {
        return httpEnvironment == OneMTSDKHttpEnvironment.RELEASE;
    }

    public static void setAppEnvironment(OneMTSDKHttpEnvironment environment) {
        httpEnvironment = environment;
    }

    /**
     * Reads the version from the application once and caches it; an empty result is looked up
     * again on the next call.
     */
    public static String getAppVersion() {
        checkInitialized();

        if (TextUtils.isEmpty(appVersion)) {
            appVersion = AppUtil.getAppVersion(application);
        }
        return appVersion;
    }

    public static Activity getGameActivity() {
        checkInitialized();

        return gameActivity;
    }

    public static String getGameAppId() {
        checkInitialized();

        return gameAppId;
    }

    public static String getGameAppKey() {
        checkInitialized();

        return gameAppKey;
    }

    /**
     * Unlike getGameAppId, this needs no initialization and may return null.
     */
    public static String getGameChannel() {
        return gameChannel;
    }

    public static void setGameChannel(String channel) {
        gameChannel = channel;
    }

    /**
     * When the in-memory version is empty, falls back to the value setGameVersion saved in shared
     * preferences. It needs the SDK initialized, because getApplicationContext is guarded. If
     * nothing was saved, the empty or null field is returned as is.
     */
    public static String getGameVersion() {
        if (TextUtils.isEmpty(gameVersion)) {
            SharedPrefUtil sharedPref = new SharedPrefUtil(getApplicationContext(), GAME_VERSION_SP_NAME);
            String gameVersionCache = sharedPref.getString(GAME_VERSION_KEY);
            if (!TextUtils.isEmpty(gameVersionCache)) {
                gameVersion = gameVersionCache;
            }
        }

        return gameVersion;
    }

    public static void setGameVersion(String version) {
        // Empty versions are ignored so an earlier saved version is not wiped; a non-empty one is
        // kept in memory and persisted.
        if (!TextUtils.isEmpty(version)) {
            gameVersion = version;
            new SharedPrefUtil(getApplicationContext(), GAME_VERSION_SP_NAME).putString(GAME_VERSION_KEY, gameVersion);
        }
    }

    /**
     * Stores the raw JSON string and then, if it parses to a map with a gender entry, saves that
     * gender as the first-created role's gender.
     */
    public static void setGamePlayerExtension(String gamePlayerExtension) {
        IxriZaCore.gamePlayerExtension = gamePlayerExtension;
        //保存第一次创建角色的性别
        if (!TextUtils.isEmpty(gamePlayerExtension)) {
            Map<String, Object> playerExtensionMap = GsonUtil.parseToMap(gamePlayerExtension);
            Object genderObject = playerExtensionMap == null ? null : playerExtensionMap.get("gender");
            if (genderObject != null){
                try{
                    LogUtil.d("role gender:" + genderObject);
                    // The cast expects the map value to be a Gson JsonPrimitive holding an
                    // integer; any other shape throws here and is only logged.
                    GamePlayerRoleManager.saveFirstCreateRoleGender(getApplicationContext(), ((JsonPrimitive) genderObject).getAsInt());
                } catch (Exception e){
                    IxriZaLogger.logError(e);
                }
            }
        }
    }

    public static String getGamePlayerName() {
        return gamePlayerName;
    }

    public static String getGamePlayerId() {
        return gamePlayerId;
    }

    public static String getGameServerId() {
        return gameServerId;
    }

    public static String getGamePlayerVipLevel() {
        return gamePlayerVipLevel;
    }

    public static String getGamePlayerExtension() {
        return gamePlayerExtension;
    }

    public static IxriZaLanguage getGameLanguage() {
        return gameLanguage;
    }


    /**
     * Falls back to English's code en when no language is set, so callers always get a non-null
     * code.
     */
    public static String getGameLanguageStr(){
        String gameLanguageStr;
        IxriZaLanguage gameLanguage = IxriZaCore.gameLanguage;
        if (gameLanguage == null){
            gameLanguage = IxriZaLanguage.ENGLISH;
        }

        gameLanguageStr = gameLanguage.getLang();
        return gameLanguageStr;
    }

    /**
     * A null language leaves the current one unchanged. The code is cached through the activity
     * when one exists, otherwise through the application, and the locale is applied to each of the
     * two that is present.
     */
    public static void setGameLanguage(IxriZaLanguage language) {
        if (language == null) {
            return;
        }
        gameLanguage = language;
        if (gameActivity != null) {
            IxriZaLanguage.setLanguageCodeToCache(gameActivity, language.getLang());
            LanguageUtil.updateLanguage(gameActivity, gameLanguage);
        }
        if (application != null) {
            if (gameActivity == null){
                IxriZaLanguage.setLanguageCodeToCache(application, language.getLang());
            }
            LanguageUtil.updateLanguage(application, gameLanguage);
        }
    }

    /**
     * Picks the code in this order: the cached code or, if that is empty, the device language. If
     * that code matches no constant, the appInfo.language from SDKConfig is tried. For example, a
     * cached code xx finds no constant, so a config language of en yields ENGLISH. If every step
     * fails, null is passed on and setGameLanguage keeps the current language.
     */
    public static void initGameLanguage(Context context) {
        String gameLanguageStr = IxriZaLanguage.getLanguageCodeByCache(context);
        if (TextUtils.isEmpty(gameLanguageStr)) {
            gameLanguageStr = LanguageUtil.getDeviceLanguage();
        }
        try {
            IxriZaLanguage ixriZaLanguage = IxriZaLanguage.getLanguageByLangCode(gameLanguageStr);
            if (ixriZaLanguage == null){
                SDKConfig sdkConfig = SDKConfigManager.getSDKConfig();
                if (sdkConfig != null && sdkConfig.appInfo != null){
                    gameLanguageStr = sdkConfig.appInfo.language;
                    ixriZaLanguage = IxriZaLanguage.getLanguageByLangCode(gameLanguageStr);
                }
            }
            LogUtil.d("language:" + ixriZaLanguage);
            LogUtil.d("languageCode:" + gameLanguageStr);
            setGameLanguage(ixriZaLanguage);
        }catch (Throwable t){
            IxriZaLogger.logError(t);
        }
    }

    /**
     * Requires initialization; stores the player fields, persists a non-empty version, reports
     * online and retention, posts GameOnlineEvent and then installs a LogSDKInfoProvider for the
     * logger.
     */
    public static void gameOnline(String playerName, String playerId, String serverId, String vipLevel, String gameVersion) {
        checkInitialized();
        gamePlayerName = playerName;
        gamePlayerId = playerId;
        gameServerId = serverId;
        gamePlayerVipLevel = vipLevel;
        setGameVersion(gameVersion);

        ReportProvider.reportOnline();
        ReportProvider.reportRetention();

        // The event carries the gameVersion argument as passed, even when it was empty and
        // setGameVersion ignored it.
        GameOnlineEvent eventOnline = new GameOnlineEvent(playerName, playerId, serverId, vipLevel, gameVersion);
        EventBus.getDefault().post(eventOnline);
        IxriZaLogger.setSDKInfoProvider(new LogSDKInfoProvider());
    }

    public static void gameReline() {
        checkInitialized();

        GameRelineEvent eventReline = new GameRelineEvent();
        EventBus.getDefault().post(eventReline);
    }

    public static void gameOffline() {
        checkInitialized();
        // BaseActivity.closeAllActivity runs before subscribers receive GameOfflineEvent; player
        // fields are not cleared here, as that is clearGameUserInfo's job.
        release();
        GameOfflineEvent eventOffline = new GameOfflineEvent();
        EventBus.getDefault().post(eventOffline);
    }

    public static boolean isRTL() {
        // Only Arabic and Farsi count as right-to-left; a null language counts as left-to-right.
        return gameLanguage != null && (gameLanguage == IxriZaLanguage.ARABIC || gameLanguage == IxriZaLanguage.FARSI);
    }

    public static void release() {
        BaseActivity.closeAllActivity();
    }

    public static void clearGameUserInfo() {
        gamePlayerName = "";
        gamePlayerExtension = "";
        gamePlayerId = "";
        gamePlayerVipLevel = "";
        gameServerId = "";
    }
}
