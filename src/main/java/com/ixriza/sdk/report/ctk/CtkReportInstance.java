package com.ixriza.sdk.report.ctk;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixriza.ctk.CTKLibrary;
import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;
import com.ixriza.sdk.component.util.DateTimeUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.util.ThreadPool;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.report.base.IReportChannelDeviceInfoInstance;
import com.ixriza.sdk.report.base.IReportInstance;
import com.ixriza.sdk.report.base.ReportBaseInfoUtils;
import com.ixriza.sdk.report.base.ReportChannelDeviceInfoManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Forwards the SDK's report events to the CTK library as the report instance for the IXRIZA data
 * platform. initCtk is called first by the module service. It picks the ctkReport host for the
 * current HTTP environment, passes language and version details to the library, then calls initCTK
 * with the game's app id, key and channel. Each report method builds a parameter map, mostly from
 * AccountProvider and IxriZaCore, and passes it to one CTKLibrary call. That call sits in a try,
 * so its exceptions are printed rather than thrown to the caller. Many interface events have empty
 * bodies and send nothing here.
 */
public class CtkReportInstance implements IReportInstance {

    /**
     * volatile makes the double-checked locking in getInstance work: a thread that reads a
     * non-null instance also sees it fully constructed.
     */
    private static volatile CtkReportInstance instance = null;

    private CtkReportInstance() {
    }

    public static CtkReportInstance getInstance() {
        if (instance == null) {
            synchronized (CtkReportInstance.class) {
                if (instance == null) {
                    instance = new CtkReportInstance();
                }
            }
        }
        return instance;
    }

    /**
     * Uses only the first url host named ctkReport. DEBUG and BETA switch the library to that
     * environment and turn debug on; RELEASE only selects the release URL; any other environment
     * leaves hostUrl empty.
     */
    void initCtk(SDKConfig config) {
        SDKConfig.UrlHostConfig urlHost = null;
        List<SDKConfig.UrlHostConfig> urlHosts = config.urlHosts;
        if (urlHosts != null && urlHosts.size() > 0) {
            for (SDKConfig.UrlHostConfig uh : urlHosts) {
                if (TextUtils.equals(uh.name, "ctkReport")) {
                    urlHost = uh;
                    break;
                }
            }
        }
        String hostUrl = "";
        if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.DEBUG) {
            CTKLibrary.getInstance().setDebugEnvironment();
            CTKLibrary.getInstance().setDebug(true);
            if (urlHost != null) {
                hostUrl = urlHost.debugUrl;
            }
        } else if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.BETA) {
            CTKLibrary.getInstance().setBetaEnvironment();
            // 测试环境也开启debug 模式
            CTKLibrary.getInstance().setDebug(true);
            if (urlHost != null) {
                hostUrl = urlHost.betaUrl;
            }
        } else if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.RELEASE) {
            if (urlHost != null) {
                hostUrl = urlHost.url;
            }
        }
        // Only a true value is pushed; false leaves the library's setting as it was.
        if (IxriZaCore.getChinaVersion()) {
            CTKLibrary.getInstance().setChinaVersion(true);
        }

        CTKLibrary.getInstance().setGameLang(IxriZaCore.getGameLanguageStr());
        CTKLibrary.getInstance().setDeviceLang(ReportBaseInfoUtils.getDeviceLanguageForAdReport());
        CTKLibrary.getInstance().setAppVersion(IxriZaCore.getAppVersion());
        CTKLibrary.getInstance().setSdkVersion(IxriZaCore.getSdkVersion());
        CTKLibrary.getInstance().setGameVersion(IxriZaCore.getGameVersion());
        // An empty host, from a missing ctkReport entry, an empty URL or an unmatched environment,
        // skips setApiHostname and leaves the library's hostname untouched.
        if (!TextUtils.isEmpty(hostUrl)) {
            CTKLibrary.setApiHostname(hostUrl);
        }

        Application application = IxriZaCore.getApplication();
        SDKConfig.CtkReportConfig ctkConfig = config.ctkReport;
        String appId = IxriZaCore.getGameAppId();
        String appKey = IxriZaCore.getGameAppKey();
        String channel = IxriZaCore.getGameChannel();

        // Called after all the environment, language, version and host settings above have been
        // applied.
        CTKLibrary.getInstance().initCTK(application, appId, appKey, channel);

    }

    @Override
    public IxriZaDataPlatform getPlatformName() {
        return IxriZaDataPlatform.IXRIZA;
    }

    @Override
    public void reportActivate() {

        // Activation is sent with an empty parameter map; the Install event follows on the calling
        // thread, and Gainadid is sent from a new named thread.
        java.util.Map<String, Object> appActivatedParameters = new java.util.HashMap<String, Object>();
        try {
            CTKLibrary.getInstance().reportActivate(appActivatedParameters);
            reportSdkReport("l_sdk_reportevent", "Install");
            //在后台线程上报一条事件名为Gainadid的事件：获取到的adid的信息
            ThreadPool.newNamedThread("ctk-Gainadid", new Runnable() {
                @Override
                public void run() {
                    // Runs on the new thread, so the identifier lookups, including the real-time
                    // ad id, happen off the caller's thread. The outer try does not cover this
                    // thread, so the event goes out through reportSdkReport(Map), which catches
                    // its own exceptions.
                    Map<String, Object> ctkParams = new HashMap<String, Object>(16);
                    ctkParams.put("sdid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());
                    ctkParams.put("sdidsource", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdidSource());
                    ctkParams.put("adid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getRealTimeAdId());
                    ctkParams.put("tablename", "l_sdk_reportevent");
                    ctkParams.put("eventname", "Gainadid");
                    reportSdkReport(ctkParams);
                }
            }).start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportLogin() {
        try {
            Map<String, Object> extend = new HashMap<String, Object>();
            // Each login report gets its own freshly generated upper-case UUID.
            String uuid = UUID.randomUUID().toString().toUpperCase();
            extend.put("userid", AccountProvider.getUserId());
            extend.put("uuid", uuid);
            CTKLibrary.getInstance().reportLogin(extend);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty, like the alliance, group, store, checkout, cancel, register, pay, pvp, gold,
     * share, gift and retention methods below: those events send nothing through this platform.
     */
    @Override
    public void reportLevelUp(String level) {

    }
    @Override
    public void reportOnline() {
        try {
            // The game version is pushed again before each online report, so a version set after
            // initCtk is picked up; a failure here is ignored and the report still goes out.
            CTKLibrary.getInstance().setGameVersion(IxriZaCore.getGameVersion());
        } catch (Exception e) {
        }
        try {
            Map<String, Object> extend = new HashMap<String, Object>();
            extend.put("userid", AccountProvider.getUserId());
            extend.put("serverid", IxriZaCore.getGameServerId());
            extend.put("gameuserid", IxriZaCore.getGamePlayerId());
            CTKLibrary.getInstance().reportOnline(extend);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void reportFinishGuide() {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userid", AccountProvider.getUserId());
            params.put("serverid", IxriZaCore.getGameServerId());
            params.put("gameuserid", IxriZaCore.getGamePlayerId());
            CTKLibrary.getInstance().reportGuide(params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportAlliance() {

    }

    @Override
    public void reportJoinGroup() {

    }


    @Override
    public void reportEnterGameStore() {

    }

    @Override
    public void reportStartCheckOut() {

    }


    @Override
    public void reportCancelPay() {

    }

    @Override
    public void reportRegister() {
    }

    @Override
    public void reportPay(String extraInfo) {

    }

    @Override
    public void reportPvp() {

    }

    @Override
    public void reportConsumerGold() {

    }

    @Override
    public void reportShare() {

    }

    @Override
    public void reportEnterGiftBagStore() {
    }

    @Override
    public void reportGetGift() {

    }

    @Override
    public void reportCustomEvent(String eventName, Bundle bundle) {
        try {
            // Bundle entries with null values are dropped. tablename and eventname are put after
            // the copy, so they overwrite bundle keys of the same names. For example, a bundle
            // {tablename=x, level=3} with eventName "Win" sends level=3,
            // tablename=l_sdk_reportevent, eventname=Win.
            Map<String, Object> params = new HashMap<String, Object>(16);
            if (bundle != null && bundle.size() > 0) {
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    if (value != null) {
                        params.put(key, value);
                    }
                }
            }
            params.put("tablename", "l_sdk_reportevent");
            params.put("eventname", eventName);
            CTKLibrary.getInstance().reportSdkReport(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportSdkReport(String tableName, String eventName) {
        try {
            java.util.Map<String, Object> parameters = new java.util.HashMap<String, Object>();
            parameters.put("tablename", tableName);
            parameters.put("eventname", eventName);
            //两个参数：tablename为表名称，eventname为事件名称
            CTKLibrary.getInstance().reportSdkReport(parameters);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportSdkReport(Map<String, Object> params) {
        try {
            CTKLibrary.getInstance().reportSdkReport(params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportRetentions(int days) {

    }

    @Override
    public void reportChannel(Map<String, Object> params) {
        try {
            CTKLibrary.getInstance().reportChannel(params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportStartup() {
        //从ReportChannelDeviceInfoManager获取parterName
        String partnerName = ReportChannelDeviceInfoManager.getInstance().getPartnerName();
        // Without a partner name nothing is sent; the error log line is the only trace.
        if (TextUtils.isEmpty(partnerName)) {
            LogUtil.e("report startup no partner name");
            return;
        }
        Map<String, Object> partiterMap = new HashMap<>();
        // The start time is sent as a decimal string, not a number.
        String startTime = String.valueOf(DateTimeUtil.getCurrentTimeBySecond());
        String userId = AccountProvider.getUserId();
        // A missing channel device-info instance, or one with no ad id, gives an empty
        // partner_deviceid, and a null user id gives an empty userid, so the map holds no null
        // values.
        String partnerDeviceId = null;
        IReportChannelDeviceInfoInstance channelDeviceInfoInstate = ReportChannelDeviceInfoManager.getInstance().getChannelDeviceInfoInstance(partnerName);
        if (channelDeviceInfoInstate != null) {
            partnerDeviceId = channelDeviceInfoInstate.getAdid();
        }
        partiterMap.put("starttime", startTime);
        partiterMap.put("userid", userId == null ? "" : userId);
        partiterMap.put("partner", partnerName);
        //从ReportChannelDeviceInfoManager获取 mAdid
        partiterMap.put("partner_deviceid", partnerDeviceId == null ? "" : partnerDeviceId);
        try {
            CTKLibrary.getInstance().reportStartup(partiterMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void reportClientEvent(String eventName, Map<String, Object> map) {
        try {
            CTKLibrary.getInstance().reportClient(eventName, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportEvent(String eventName, Map<String, String> values) {

        // String values are copied into an Object map for logEvent; a null values map sends an
        // empty one.
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            if (values != null) {
                params.putAll(values);
            }
            CTKLibrary.getInstance().logEvent(eventName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void reportError(String eventName, String message) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // The event name and message travel as two parameters of a single logError call.
            params.put("eventName", eventName);
            params.put("message", message);
            CTKLibrary.getInstance().logError(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void reportRoleGender(int gender) {
        // Only 1 and 2 send anything: 1 reports MaleFirstOnline and 2 reports FemaleFirstOnline;
        // any other value is ignored.
        if (gender == 1) {
            reportSdkReport("l_sdk_reportevent", "MaleFirstOnline");
        } else if (gender == 2) {
            reportSdkReport("l_sdk_reportevent", "FemaleFirstOnline");
        }
    }

    @Override
    public void reportRoleGenderRetention(int gender, int days) {
        // An empty or null name from ReportBaseInfoUtils means there is no event for this gender
        // and day count, and nothing is sent.
        String eventName = ReportBaseInfoUtils.roleGenderRetentionEventName(gender, days);
        if (!TextUtils.isEmpty(eventName)) {
            reportSdkReport("l_sdk_reportevent", eventName);
        }
    }
}
