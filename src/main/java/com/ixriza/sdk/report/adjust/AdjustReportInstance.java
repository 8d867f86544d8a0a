/*
 * Forwards game milestones to Adjust as tracked events, and sends the device's Adjust id once to
 * the SDK's channel reporting. The single instance is set up through initAdjust. That call stores
 * the two config sections, starts the Adjust SDK, forwards activity resume and pause to it and
 * schedules the adid polling task. Each report method first calls validateConfig. It then checks
 * the event's flag in eventStatus and maps a fixed key to an Adjust event token through eventToken
 * before tracking it. The adid comes from a successful session callback or from polling
 * Adjust.getAdid every ten seconds, and reportChannel sends it as {"ext_deviceid": {"adjust":
 * adid}}.
 */
package com.ixriza.sdk.report.adjust;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.adjust.sdk.oaid.AdjustOaid;
import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.provider.PushProvider;
import com.ixriza.sdk.core.util.Reflection;
import com.ixriza.sdk.report.base.IReportInstance;
import com.ixriza.sdk.report.base.ReportBaseInfoUtils;
import com.ixriza.sdk.report.base.ReportManager;
import com.ixriza.sdk.service.eventbus.GameOnlineEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdjustReportInstance implements IReportInstance {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AdjustReportInstance sInstance;
    private SDKConfig.AdjustReportConfig reportConfig;
    private SDKConfig.AdjustConfig adjustConfig;
    /**
     * Filled by the session callback or by Adjust.getAdid; an empty string means the id is not
     * known yet.
     */
    private volatile String adid = "";
    /**
     * Once true, every later run of fetchAdidTask returns at its first check; initAdjust sets it
     * back to false.
     */
    private volatile boolean adidReported = false;//adid是否上报
    private static final int RETRY_DELAY_MS = 10000;//每隔10s重试一次
    private static final int MAX_ATTEMPTS = 10;//最大重试次数
    /**
     * Static and not reset by initAdjust, so the limit counts every run of the task in the
     * process, including runs posted by the session callback.
     */
    private static AtomicInteger attemptCount = new AtomicInteger(0);
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, and
     * it throws if that thread has no Looper.
     */
    private final Handler handler = new Handler();
    private final Runnable fetchAdidTask = new Runnable() {
        @Override
        public void run() {
            // Counts this run before the stop check, so the first run sees 1.
            int count = attemptCount.incrementAndGet();
            // Stops after ten runs: with no adid ever, runs come at 10 s, 20 s … 100 s, and the
            // eleventh run returns without rescheduling.
            if (adidReported || count > MAX_ATTEMPTS) {
                handler.removeCallbacks(fetchAdidTask);
                return;
            }
            // Asks Adjust only when the session callback has not already supplied an id.
            if (TextUtils.isEmpty(adid)) {
                adid = Adjust.getAdid();
            }
            if (TextUtils.isEmpty(adid)) {
                handler.postDelayed(fetchAdidTask, RETRY_DELAY_MS);
            } else {
                // Drops any queued copy, such as the initial delayed post when the session
                // callback arrived first, so the id is reported once.
                handler.removeCallbacks(fetchAdidTask);
                adidReported = true;
                Map<String, Object> map = new HashMap<>();
                Map<String, String> ext_deviceidMap = new HashMap<>();
                ext_deviceidMap.put("adjust", !TextUtils.isEmpty(adid) ? adid : "");
                map.put("ext_deviceid", ext_deviceidMap);
                ReportManager.getInstance().reportChannel(map);
            }
        }
    };

    private AdjustReportInstance() {
    }

    public static AdjustReportInstance getInstance() {
        if (sInstance == null) {
            synchronized (AdjustReportInstance.class) {
                if (sInstance == null) {
                    sInstance = new AdjustReportInstance();
                }
            }
        }
        return sInstance;
    }

    /**
     * Stores the config before anything else, so the report methods pass validateConfig from this
     * point on.
     */
    void initAdjust(Activity activity, SDKConfig.AdjustReportConfig reportConfig, SDKConfig.AdjustConfig adjustConfig) {
        this.reportConfig = reportConfig;
        this.adjustConfig = adjustConfig;
        adidReported = false;
        AdjustOaid.readOaid(activity);
        // Only the RELEASE HTTP environment maps to Adjust production; every other environment
        // reports to the sandbox.
        String environment = IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.RELEASE ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
        if (adjustConfig.enableImei) {
            try {
                // Called by reflection; any exception, such as the class being absent, is printed
                // and init continues.
                Reflection.invokeStaticMethod("com.adjust.sdk.imei.AdjustImei","readImei",null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AdjustConfig config = new AdjustConfig(IxriZaCore.getApplicationContext(), adjustConfig.appToken, environment);
        config.setAppSecret(adjustConfig.appSecretId, adjustConfig.appSecretInfo1, adjustConfig.appSecretInfo2, adjustConfig.appSecretInfo3, adjustConfig.appSecretInfo4);
        config.setLogLevel(LogLevel.VERBOSE);
        // Returning true lets the Adjust SDK open each deferred deep link it receives.
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri uri) {
                return true;
            }
        });
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess adjustSessionSuccess) {
                // A session success that carries an adid triggers an immediate run instead of
                // waiting for the next ten-second poll.
                if (!TextUtils.isEmpty(adjustSessionSuccess.adid)) {
                    AdjustReportInstance.this.adid = adjustSessionSuccess.adid;
                    AdjustReportInstance.this.handler.post(AdjustReportInstance.this.fetchAdidTask);
                }
            }
        });
        Adjust.onCreate(config);
        // From here on, Adjust.onResume and Adjust.onPause follow every activity in the app.
        IxriZaCore.getApplication().registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        try {
            // A failed commit, such as one made after the activity saved its state, is printed and
            // init continues.
            activity.getFragmentManager().beginTransaction().add(new AdjustFragment(), "adjust").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // First poll ten seconds after init, in case no session callback arrives.
        handler.postDelayed(fetchAdidTask, RETRY_DELAY_MS);
        // The guard is needed because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Runs on the main thread for each GameOnlineEvent and passes the push token to Adjust only
     * when one is available.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GameOnlineEvent event) {
        String pushToken = PushProvider.getPushToken();
        if (!TextUtils.isEmpty(pushToken)) {
            Adjust.setPushToken(pushToken,IxriZaCore.getApplicationContext());
        }
    }

    /**
     * Only resume and pause are forwarded; the other callbacks are left empty.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * Skips an empty token; anything Adjust throws is logged and swallowed, so a report call does
     * not fail because of tracking.
     */
    private void trackEvent(String eventToken) {
        if (StringUtil.isEmpty(eventToken)) return;
        AdjustEvent event = new AdjustEvent(eventToken);
        try {
            Adjust.trackEvent(event);
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 发射拥有参数的事件至平台
     *
     * @param eventToken Adjust上记录的事件名
     * @param bundle     自定义参数
     */
    private void trackEventWithBundle(String eventToken, Bundle bundle) {
        if (StringUtil.isEmpty(eventToken)) return;
        AdjustEvent event = new AdjustEvent(eventToken);
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object object = bundle.get(key);
                // Only String values become callback parameters, e.g. a bundle
                // {"server":"s1","level":5} sends only server=s1.
                if (object instanceof String) {
                    event.addCallbackParameter(key, (String) object);
                }
            }
        }
        try {
            Adjust.trackEvent(event);
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    @Override
    public IxriZaDataPlatform getPlatformName() {
        return IxriZaDataPlatform.ADJUST;
    }

    @Override
    public void reportStartup() {
    }

    @Override
    public void reportActivate() {

    }

    @Override
    public void reportLogin() {

    }

    @Override
    public void reportRegister() {
        // validateConfig throws IllegalArgumentException before initAdjust has stored a complete
        // config; a disabled flag returns quietly.
        validateConfig();
        if (!reportConfig.eventStatus.Register) return;
        trackEvent(reportConfig.eventToken.get("Register"));
    }

    @Override
    public void reportOnline() {
        validateConfig();
        if (!reportConfig.eventStatus.Online) return;
        trackEvent(reportConfig.eventToken.get("Online"));
    }

    @Override
    public void reportRetentions(int retention) {
        validateConfig();
        // Only retention days 2, 3 and 7 have events; any other value sends nothing.
        switch (retention) {
            case 2:
                if (reportConfig.eventStatus.Day2Active) {
                    trackEvent(reportConfig.eventToken.get("Day2Active"));
                }
                break;
            case 3:
                if (reportConfig.eventStatus.Day3Active) {
                    trackEvent(reportConfig.eventToken.get("Day3Active"));
                }
                break;
            case 7:
                if (reportConfig.eventStatus.Day7Active) {
                    trackEvent(reportConfig.eventToken.get("Day7Active"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void reportFinishGuide() {
        validateConfig();
        if (!reportConfig.eventStatus.FinishGuide) return;
        trackEvent(reportConfig.eventToken.get("FinishGuide"));
    }

    @Override
    public void reportLevelUp(String roleLevel) {
        validateConfig();
        if (TextUtils.isEmpty(roleLevel)) return;
        if (!reportConfig.eventStatus.LevelUp) return;
        // The generic LevelUp event is tracked for every non-empty level, then a milestone event
        // follows, e.g. "10" tracks LevelUp and then LevelUp10.
        trackEvent(reportConfig.eventToken.get("LevelUp"));
        String eventName = null;
        switch (roleLevel) {
            case "3":
                eventName = reportConfig.eventToken.get("LevelUp3");
                break;
            case "5":
                eventName = reportConfig.eventToken.get("LevelUp5");
                break;
            case "6":
                eventName = reportConfig.eventToken.get("LevelUp6");
                break;
            case "10":
                eventName = reportConfig.eventToken.get("LevelUp10");
                break;
            case "11":
                eventName = reportConfig.eventToken.get("LevelUp11");
                break;
            case "13":
                eventName = reportConfig.eventToken.get("LevelUp13");
                break;
            case "15":
                eventName = reportConfig.eventToken.get("LevelUp15");
                break;
            case "16":
                eventName = reportConfig.eventToken.get("LevelUp16");
                break;
            case "19":
                eventName = reportConfig.eventToken.get("LevelUp19");
                break;
            case "20":
                eventName = reportConfig.eventToken.get("LevelUp20");
                break;
            case "25":
                eventName = reportConfig.eventToken.get("LevelUp25");
                break;
            case "30":
                eventName = reportConfig.eventToken.get("LevelUp30");
                break;
            case "35":
                eventName = reportConfig.eventToken.get("LevelUp35");
                break;
            case "40":
                eventName = reportConfig.eventToken.get("LevelUp40");
                break;
            case "45":
                eventName = reportConfig.eventToken.get("LevelUp45");
                break;
            case "50":
                eventName = reportConfig.eventToken.get("LevelUp50");
                break;
            case "55":
                eventName = reportConfig.eventToken.get("LevelUp55");
                break;
            default:
                break;
        }
        // For a level not in the list, e.g. "4", eventName is still null when it reaches
        // trackEvent's emptiness check.
        trackEvent(eventName);
    }

    @Override
    public void reportStartCheckOut() {
        validateConfig();
        if (!reportConfig.eventStatus.StartCheckOut) return;
        trackEvent(reportConfig.eventToken.get("StartCheckOut"));
    }

    @Override
    public void reportCancelPay() {
        validateConfig();
        if (!reportConfig.eventStatus.CancelPay) return;
        trackEvent(reportConfig.eventToken.get("CancelPay"));
    }

    @Override
    public void reportPay(String money) {
        validateConfig();
        if (!reportConfig.eventStatus.Pay) return;
        String eventToken = reportConfig.eventToken.get("Pay");
        if (StringUtil.isEmpty(eventToken)) return;
        // A money value that fails to parse, null included, leaves the amount at 0, so the event
        // still goes out with zero revenue; "4.99" becomes 4.99 USD.
        double amount = 0;
        try {
            amount = Double.valueOf(money);
        } catch (Exception e) {
        }
        AdjustEvent event = new AdjustEvent(eventToken);
        event.setRevenue(amount, "USD");
        // Not wrapped in try, so an exception from Adjust reaches the caller.
        Adjust.trackEvent(event);
    }

    @Override
    public void reportJoinGroup() {
        validateConfig();
        if (!reportConfig.eventStatus.JoinGroup) return;
        trackEvent(reportConfig.eventToken.get("JoinGroup"));
    }

    @Override
    public void reportAlliance() {
        validateConfig();
        if (!reportConfig.eventStatus.Alliance) return;
        trackEvent(reportConfig.eventToken.get("Alliance"));
    }

    @Override
    public void reportPvp() {
        validateConfig();
        if (!reportConfig.eventStatus.Pvp) return;
        trackEvent(reportConfig.eventToken.get("Pvp"));
    }

    @Override
    public void reportEnterGameStore() {
        validateConfig();
        if (!reportConfig.eventStatus.EnterGameStore) return;
        trackEvent(reportConfig.eventToken.get("EnterGameStore"));
    }

    @Override
    public void reportEnterGiftBagStore() {
        validateConfig();
        if (!reportConfig.eventStatus.EnterGiftBagStore) return;
        trackEvent(reportConfig.eventToken.get("EnterGiftBagStore"));
    }

    @Override
    public void reportGetGift() {
        validateConfig();
        if (!reportConfig.eventStatus.GetGift) return;
        trackEvent(reportConfig.eventToken.get("GetGift"));
    }

    @Override
    public void reportConsumerGold() {
        validateConfig();
        if (!reportConfig.eventStatus.ConsumerGold) return;
        trackEvent(reportConfig.eventToken.get("ConsumerGold"));
    }

    @Override
    public void reportShare() {
        validateConfig();
        if (!reportConfig.eventStatus.Share) return;
        trackEvent(reportConfig.eventToken.get("Share"));
    }

    @Override
    public void reportCustomEvent(String eventToken, Bundle bundle) {
        validateConfig();
        // The caller passes a config key, not an Adjust token; an unknown key maps to null.
        eventToken = reportConfig.eventToken.get(eventToken);
        trackEventWithBundle(eventToken, bundle);
    }

    @Override
    public void reportRoleGender(int gender) {
        validateConfig();
        // Gender 1 sends the male event and 2 the female one; any other value sends nothing.
        if (gender == 1) {
            if (reportConfig.eventStatus.MaleFirstOnline) {
                String eventName = reportConfig.eventToken.get("MaleFirstOnline");
                trackEvent(eventName);
            }
        } else if (gender == 2) {
            if (reportConfig.eventStatus.FemaleFirstOnline) {
                String eventName = reportConfig.eventToken.get("FemaleFirstOnline");
                trackEvent(eventName);
            }
        }
    }

    @Override
    public void reportRoleGenderRetention(int gender, int retention) {
        validateConfig();
        // The shared helper picks the event name from gender, retention and the enabled flags, and
        // an empty or missing token is skipped.
        String eventName = ReportBaseInfoUtils.roleGenderRetentionEventName(gender, retention, reportConfig.eventStatus);
        String eventToken = reportConfig.eventToken.get(eventName);
        if(!TextUtils.isEmpty(eventToken)){
            trackEvent(eventToken);
        }
    }

    /**
     * The remaining interface methods have no Adjust counterpart and do nothing.
     */
    @Override
    public void reportClientEvent(String eventName, Map<String, Object> params) {

    }

    @Override
    public void reportError(String errorCode, String errorMsg) {

    }

    @Override
    public void reportChannel(Map<String, Object> conf) {

    }

    @Override
    public void reportSdkReport(String key, String value) {

    }

    @Override
    public void reportSdkReport(Map<String, Object> conf) {

    }

    @Override
    public void reportEvent(String event, Map<String, String> params) {

    }

    /**
     * Guards every report method against a config section or map that is missing.
     */
    private void validateConfig() {
        if (reportConfig == null ||
                reportConfig.eventStatus == null ||
                reportConfig.eventToken == null) {
            throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的report.adjust内容是否正确！");
        }
    }
}
