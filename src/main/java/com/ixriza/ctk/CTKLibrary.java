/*
 * Keeps the report library's settings and ids in one process-wide object and sends each report
 * call on to ReportManager2. The game sets versions, languages and flags first, then calls
 * initCTK, which starts the report machinery in a fixed order and ends with a device report. Login
 * and online reports also capture the user, server and game user ids that the getters and
 * getLogReportFixedParams later hand to event building. Foreground changes counted from activity
 * lifecycle and network changes from NetworkChangeReceiver are passed on to listeners added
 * through the two register methods.
 */
package com.ixriza.ctk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixriza.ctk.device.ApiConfig;
import com.ixriza.ctk.device.Logger;
import com.ixriza.ctk.http.HttpClientManager;
import com.ixriza.ctk.network.NetworkChangeListener;
import com.ixriza.ctk.network.NetworkChangeReceiver;
import com.ixriza.ctk.network.NetworkType;
import com.ixriza.ctk.report.LocationTracker;
import com.ixriza.ctk.report.ReportManager2;
import com.ixriza.ctk.report.TickScheduler;
import com.ixriza.ctk.settings.ConfigManager;
import com.ixriza.ctk.settings.SlbAddressCache;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry of the CTK report library: settings from the SDK, the start chain (http client, server
 * config and time, SLB addresses, stored-event upload, tick scheduler, network and foreground
 * listeners, launch report) and one method per report kind.
 */
public class CTKLibrary {

    private static final String TAG = Logger.tagPrefix + "CTKLibrary";

    public interface AppBackgroundListener {
        void onAppBackgroundStatusChanged(boolean isOnBackground);
    }

    public interface NetworkStatusListener {
        void onAppNetworkStatusChanged(boolean isNetworkOK);
    }

    /**
     * Built eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final CTKLibrary instance = new CTKLibrary();

    private Application application;
    private String appId;
    private String appKey;
    private String channel;
    private boolean debug;
    private boolean chinaVersion;
    private String gameLang;
    private String deviceLang;
    private String appVersion;
    private String sdkVersion;
    private String gameVersion;
    private String userId;
    private String kingdomId;
    private String gameUserId;
    /**
     * Set true only at the end of initCTK, just before the device report, and read there under the
     * method's lock to skip a repeat call.
     */
    private volatile boolean initialized;
    /**
     * Starts false; setOnBackground changes it only on a real switch and then notifies listeners.
     */
    private volatile boolean onBackground;
    /**
     * Number of started but not yet stopped activities, never below 0; updated by the lifecycle
     * callbacks.
     */
    private int startedActivities;
    /**
     * Each list is guarded by its own monitor; notification copies it under the lock and calls
     * listeners outside it, so a listener may register another one without a
     * ConcurrentModificationException.
     */
    private final List<AppBackgroundListener> backgroundListeners = new ArrayList<>();
    private final List<NetworkStatusListener> networkListeners = new ArrayList<>();

    private CTKLibrary() {
    }

    public static CTKLibrary getInstance() {
        return instance;
    }

    /**
     * The report API host (a full URL); used instead of the SDK's default ctkReport host.
     */
    public static void setApiHostname(String url) {
        // Static, so it can be set before initCTK; ApiConfig falls back to the SDK default when
        // the url is null or empty.
        ApiConfig.setHostname(url);
    }

    public void setDebugEnvironment() {
        Logger.logDebug(TAG, "debug environment");
    }

    public void setBetaEnvironment() {
        Logger.logDebug(TAG, "beta environment");
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setChinaVersion(boolean chinaVersion) {
        this.chinaVersion = chinaVersion;
    }

    public void setGameLang(String gameLang) {
        this.gameLang = gameLang;
    }

    public void setDeviceLang(String deviceLang) {
        this.deviceLang = deviceLang;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    /**
     * Starts the library once for the application; later calls do nothing.
     */
    public synchronized void initCTK(Application app, String appId, String appKey, String channel) {
        // Only a repeat with the same Application returns early; a different Application runs the
        // whole chain again.
        if (initialized && app == application) {
            return;
        }
        this.application = app;
        this.appId = appId;
        this.appKey = appKey;
        this.channel = channel;
        // Every request needs the client, so it comes first.
        HttpClientManager.getInstance().init(app);
        // Before the server's event config arrives, which restarts the ticks.
        TickScheduler.getInstance().start(app);
        ConfigManager.getInstance().init(app);
        SlbAddressCache.getInstance().refresh();
        ReportManager2.getInstance().init2(app);
        // The game's activity started before the library did.
        startedActivities = IxriZaCore.isAppRunningOnBackground() ? 0 : 1;
        app.registerActivityLifecycleCallbacks(new ForegroundCounter());
        NetworkChangeReceiver.addListener(new NetworkChangeListener() {
            @Override
            public void onNetworkChanged(NetworkType networkType) {
                // Any network change, whatever its type, counts as connected; only onNetworkLost
                // reports false, and unlike the background state repeated equal values are not
                // filtered.
                notifyNetwork(true);
            }

            @Override
            public void onNetworkLost() {
                notifyNetwork(false);
            }
        });
        // The listener is in place before the receiver is registered, so it sees the first change
        // the receiver reports.
        NetworkChangeReceiver.register(app);
        LocationTracker.getInstance(app).startTracking();
        initialized = true;
        // Runs after initialized is set, so code reached from this report already sees the library
        // as started.
        ReportManager2.getInstance().reportDevice(new HashMap<String, Object>());
    }

    public void registerAppBackgroundStatusListener(AppBackgroundListener listener) {
        synchronized (backgroundListeners) {
            // Duplicates are found with equals; no method in this class removes a listener, so
            // registered listeners stay for the life of the process.
            if (!backgroundListeners.contains(listener)) {
                backgroundListeners.add(listener);
            }
        }
    }

    public void registerAppNetworkStatusListener(NetworkStatusListener listener) {
        synchronized (networkListeners) {
            if (!networkListeners.contains(listener)) {
                networkListeners.add(listener);
            }
        }
    }

    private void notifyNetwork(boolean ok) {
        List<NetworkStatusListener> copy;
        synchronized (networkListeners) {
            copy = new ArrayList<>(networkListeners);
        }
        for (NetworkStatusListener listener : copy) {
            listener.onAppNetworkStatusChanged(ok);
        }
    }

    private void setOnBackground(boolean background) {
        // Filters repeats: two stops in a row that both leave the count at 0 notify listeners
        // once.
        if (onBackground == background) {
            return;
        }
        onBackground = background;
        List<AppBackgroundListener> copy;
        synchronized (backgroundListeners) {
            copy = new ArrayList<>(backgroundListeners);
        }
        for (AppBackgroundListener listener : copy) {
            listener.onAppBackgroundStatusChanged(background);
        }
    }

    /**
     * Counts started activities: the app is in the background when none is started.
     */
    private class ForegroundCounter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
            // Any started activity means foreground, whatever the count was before.
            setOnBackground(false);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The floor stops the count going negative when a stop arrives for an activity whose
            // start was never counted, for example one started before the library while the count
            // began at 0.
            startedActivities = Math.max(0, startedActivities - 1);
            if (startedActivities == 0) {
                setOnBackground(true);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    // Reports. ReportManager2's method names don't match their handlers: each call below names
    // the handler it reaches.

    /** /activate (ActivateReporter). */
    public void reportActivate(Map<String, Object> params) {
        ReportManager2.getInstance().reportStartup(params);
    }

    /** /login (LoginReportHandler); the user id then goes with every event. */
    public void reportLogin(Map<String, Object> params) {
        // Ids are stored before forwarding, so getUserId and getKingdomId already return the new
        // values while ReportManager2 handles this call.
        takeIds(params);
        ReportManager2.getInstance().reportCrash(params);
    }

    /** /online (OnlineReportHandler); user, server and game user ids then go with every event. */
    public void reportOnline(Map<String, Object> params) {
        takeIds(params);
        ReportManager2.getInstance().reportPage(params);
    }

    /** /guide (GuideReportHandler). */
    public void reportGuide(Map<String, Object> params) {
        ReportManager2.getInstance().reportNetwork(params);
    }

    /** /sdk (SdkReportHandler). */
    public void reportSdkReport(Map<String, Object> params) {
        ReportManager2.getInstance().reportLocation(params);
    }

    /** /channel (ChannelReporter). */
    public void reportChannel(Map<String, Object> params) {
        ReportManager2.getInstance().reportAppInfo(params);
    }

    /** /startup (StartupReportHandler). */
    public void reportStartup(Map<String, Object> params) {
        ReportManager2.getInstance().reportCustom(params);
    }

    /** /error (ErrorReportHandler). */
    public void logError(Map<String, Object> params) {
        ReportManager2.getInstance().reportSession(params);
    }

    /** /client (ClientReporter, stored under policy 2). */
    public void reportClient(String name, Map<String, Object> params) {
        ReportManager2.getInstance().reportClientEvent(name, params);
    }

    /** /event (CachedEventUploader, stored under policy 2). */
    public void logEvent(String name, Map<String, Object> params) {
        ReportManager2.getInstance().reportEvent(name, params);
    }

    private void takeIds(Map<String, Object> params) {
        // A null map keeps all three stored ids unchanged.
        if (params == null) {
            return;
        }
        // Each id changes only when its key holds a non-empty value; a missing key keeps the old
        // one.
        userId = text(params.get("userid"), userId);
        kingdomId = text(params.get("serverid"), kingdomId);
        gameUserId = text(params.get("gameuserid"), gameUserId);
    }

    private static String text(Object value, String old) {
        // Examples: null gives old, "" gives old, the Long 12345 gives "12345".
        return value == null || TextUtils.isEmpty(String.valueOf(value)) ? old : String.valueOf(value);
    }

    public Application getApplication() {
        return application;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPackageName() {
        // "" until initCTK has stored the Application.
        return application == null ? "" : application.getPackageName();
    }

    public String getChannel() {
        return channel;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isChinaVersion() {
        return chinaVersion;
    }

    public boolean isOnBackground() {
        return onBackground;
    }

    /**
     * Game-side values sent in every event's "whom" besides the device map.
     */
    public Map<String, Object> getLogReportFixedParams() {
        // A new map on each call, so callers may add to it; app_id is null before initCTK.
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", appId);
        // "0" until a login or online report has supplied a gameuserid.
        params.put("gameuid", TextUtils.isEmpty(gameUserId) ? "0" : gameUserId);
        return params;
    }

    public String getImeiData() {
        return "";
    }

    public String getDeviceLang() {
        return deviceLang;
    }

    /** No login-type id is known to the library. */
    public String getLtid() {
        return "0";
    }

    public String getKingdomId() {
        return kingdomId;
    }

    /** The game never tells the library its alliance. */
    public String getAllianceId() {
        return null;
    }

    public String getUserId() {
        return userId;
    }

    public String getGameLang() {
        return gameLang;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    /** GL facts need a GL context, which the library doesn't have. */
    public String getGlRender() {
        return "";
    }

    public String getGlVersion() {
        return "";
    }

    public String getGlVendor() {
        return "";
    }
}
