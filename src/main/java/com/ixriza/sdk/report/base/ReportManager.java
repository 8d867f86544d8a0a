/*
 * Process-wide dispatcher that forwards each game event to every registered IReportInstance, in
 * registration order. Most named events (register, online, level up, pay and so on) make a
 * platform-specific call and then write a row to the common report table, each instance inside its
 * own try so that one failure does not stop the others. Custom events are turned into a Bundle and
 * sent only to instances whose getPlatformName matches the requested platform. Retention reporting
 * is driven by a RetentionReport callback. Instances must be registered before events are
 * reported; events sent earlier reach no one.
 */
package com.ixriza.sdk.report.base;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixriza.sdk.callback.report.OnDeeplinkListener;
import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.gameplayer.GamePlayerRoleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportManager {

    /**
     * Registration order is dispatch order, which also decides which instance wins in
     * internalReport for non-IXRIZA platforms.
     */
    private List<IReportInstance> reportInstanceList = new ArrayList<>();
    private OnDeeplinkListener onDeeplinkListener;

    private static class InstanceHolder {
        private final static ReportManager instance = new ReportManager();
    }

    private ReportManager() {

    }

    public static ReportManager getInstance() {
        return InstanceHolder.instance;
    }

    public void registerReportInstance(IReportInstance instance) {
        // Null and already-registered instances (by equals) are ignored, so an instance is never
        // called twice per event.
        if (instance != null && !reportInstanceList.contains(instance)) {
            reportInstanceList.add(instance);
        }
    }

    /**
     * A null or empty array registers nothing.
     */
    public void registerReportInstance(IReportInstance... newInstances) {
        if (newInstances != null && newInstances.length > 0) {
            for (IReportInstance instance : newInstances) {
                if (instance != null && !reportInstanceList.contains(instance)) {
                    reportInstanceList.add(instance);
                }
            }
        }
    }

    public OnDeeplinkListener getOnDeeplinkListener() {
        return onDeeplinkListener;
    }

    public void setOnDeeplinkListener(OnDeeplinkListener onDeeplinkListener) {
        this.onDeeplinkListener = onDeeplinkListener;
    }

    /**
     * RetentionReport.start supplies the event name s and the day count i; the first role gender
     * is read again on each callback.
     */
    public void reportRetentions() {
        RetentionReport.start(IxriZaCore.getApplicationContext(), new RetentionReport.RetentionCallback() {
            @Override
            public void report(String s, int i) {
                int gender = GamePlayerRoleManager.getFirstCreateRoleGender(IxriZaCore.getApplicationContext());
                for (IReportInstance instance : reportInstanceList) {
                    try {
                        // Each instance gets up to three calls in this order; an exception stops
                        // the remaining calls for that instance, but the loop goes on with the
                        // next.
                        instance.reportRetentions(i);
                        instance.reportSdkReport(IReportInstance.BIG_DATA_COMMON_TABLE_NAME,s);
                        // -1 means no role gender is stored, so only the gender-neutral retention
                        // is reported.
                        if(gender != -1){
                            instance.reportRoleGenderRetention(i,gender);
                        }
                    } catch (Exception e) {
                        IxriZaLogger.logError(e);
                    }
                }
            }
        });
    }

    public void reportRegister() {
        // Per-instance try/catch: a throwing instance is logged and skipped, and later instances
        // still report.
        for (IReportInstance instance : reportInstanceList) {
            try {
                instance.reportRegister();
                instance.reportSdkReport(IReportInstance.BIG_DATA_COMMON_TABLE_NAME,IReportInstance.EVENT_KEY_REGISTER);
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    public void reportLogin() {
        for (IReportInstance instance : reportInstanceList) {
            try {
                // Unlike most events, login writes no common-table row.
                instance.reportLogin();
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    public void reportOnline() {
        for (IReportInstance instance : reportInstanceList) {
            try {
                instance.reportOnline();
                instance.reportSdkReport(IReportInstance.BIG_DATA_COMMON_TABLE_NAME,IReportInstance.EVENT_KEY_ONLINE);
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    public void reportFinishGuide() {
        for (IReportInstance instance : reportInstanceList) {
            try {
                instance.reportFinishGuide();
                instance.reportSdkReport(IReportInstance.BIG_DATA_COMMON_TABLE_NAME,IReportInstance.EVENT_KEY_GUIDE);
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    public void reportLevelUp(String level) {
        // A null or empty level reports nothing to any instance.
        if (StringUtil.isEmpty(level)) {
            return;
        }
        for (IReportInstance instance : reportInstanceList) {
            try {
                instance.reportLevelUp(level);
                // A fresh map is built for each instance, so no instance shares or sees another's
                // map.
                Map<String,Object> data = new HashMap<>();
                data.put("citylvl",level);
                data.put("tablename",IReportInstance.BIG_DATA_COMMON_TABLE_NAME);
                data.put("eventname",IReportInstance.EVENT_KEY_LEVEL_UP);
                instance.reportSdkReport(data);
                // The level is appended to the event name, for example level "15" gives
                // "LevelUp15", a row separate from the map-based one above.
                instance.reportSdkReport(IReportInstance.BIG_DATA_COMMON_TABLE_NAME,IReportInstance.EVENT_KEY_LEVEL_UP + level);
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    /**
     * 开始订单
     */
    public void reportStartCheckOut() {
        for (IReportInstance instance : reportInstanceList) {
            try {
                instance.reportStartCheckOut();
                instance.reportSdkReport(IReportInstance.BIG_DATA_COMMON_TABLE_NAME, IReportInstance.EVENT_KEY_START_CHECKOUT);
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    /**
     * 取消下单
     */
    public void reportCancelPay() {
        for (IReportInstance instance : reportInstanceList) {
            try {
                instance.reportCancelPay();
                instance.reportSdkReport(IReportInstance.BIG_DATA_COMMON_TABLE_NAME, IReportInstance.EVENT_KEY_CANCEL_PAY);
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    /**
     * 上报支付
     * @param price 1.99 或者 1.0 不能带单位
     */
    public void reportPay(String price) {
        //为防止支付金额带单位，弹出toast提示
        try {
            // Parsed only as a check; the result is discarded. "1.99" passes, while "$1.99" is
            // logged and still reported below unchanged.
            Double.valueOf(price);
        }catch (Exception e){
            try {
                Map data = new HashMap<>();
                data.put("where","ReportManager|reportPay");
                data.put("what","price：" + price);
                IxriZaLogger.logInfo("reportPayFailed",data);
            }catch (Throwable e1){
                e1.printStackTrace();
            }
            // The toast appears only when the HTTP environment is not in release mode.
            if(!IxriZaCore.isHttpEnvironmentReleaseMode()){
                //沙盒环境才弹出提示
                ToastUtil.showToastLong(IxriZaCore.getApplicationContext(),"传入的付费金额有错误，只能是纯数字，不能包含货币字符串！");
            }
        }

        for (IReportInstance instance : reportInstanceList) {
            try {
                instance.reportPay(price);
                Map<String,Object> data = new HashMap<>();
                data.put("tablename",IReportInstance.BIG_DATA_COMMON_TABLE_NAME);
                data.put("eventname",IReportInstance.EVENT_KEY_PAY);
                // The raw string is stored, not the parsed number.
                data.put("price", price);
                instance.reportSdkReport(data);
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    /**
     * 加入联盟
     */
    public void reportJoinGroup() {
        for (IReportInstance instance : reportInstanceList) {
            try {
                instance.reportJoinGroup();
                instance.reportSdkReport(IReportInstance.BIG_DATA_COMMON_TABLE_NAME,IReportInstance.EVENT_KEY_JOIN_GROUP);
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    /**
     * 加入联盟
     */
    public void reportAlliance() {
        for (IReportInstance instance : reportInstanceList) {
            try {
                instance.reportAlliance();
                instance.reportSdkReport(IReportInstance.BIG_DATA_COMMON_TABLE_NAME,IReportInstance.EVENT_KEY_ALLIANCE);
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    /**
     * 联盟对战完毕
     */
    public void reportPvp() {
        for (IReportInstance instance : reportInstanceList) {
            try {
                instance.reportPvp();
                // Pvp is stored in the common table under the PostScore event name.
                instance.reportSdkReport(IReportInstance.BIG_DATA_COMMON_TABLE_NAME,IReportInstance.EVENT_KEY_POST_SCORE);
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    /**
     * 进入商店
     */
    public void reportEnterGameStore() {
        for (IReportInstance instance : reportInstanceList) {
            try {
                instance.reportEnterGameStore();
                // Entering the store is stored as SelectContent.
                instance.reportSdkReport(IReportInstance.BIG_DATA_COMMON_TABLE_NAME,IReportInstance.EVENT_KEY_SELECT_CONTENT);
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    /**
     * 进入礼包界面
     */
    public void reportEnterGiftBagStore() {
        for (IReportInstance instance : reportInstanceList) {
            try {
                instance.reportEnterGiftBagStore();
                // Entering the gift-bag screen is stored as PresentOffer.
                instance.reportSdkReport(IReportInstance.BIG_DATA_COMMON_TABLE_NAME,IReportInstance.EVENT_KEY_PRESENT_OFFER);
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    /**
     * 领取礼包
     */
    public void reportGetGift() {
        for (IReportInstance instance : reportInstanceList) {
            try {
                instance.reportGetGift();
                instance.reportSdkReport(IReportInstance.BIG_DATA_COMMON_TABLE_NAME,IReportInstance.EVENT_KEY_GET_GIFT);
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    /**
     * 花费金币
     */
    public void reportConsumerGold() {
        for (IReportInstance instance : reportInstanceList) {
            try {
                instance.reportConsumerGold();
                // Spending gold is stored as SpendVirtualCurrency.
                instance.reportSdkReport(IReportInstance.BIG_DATA_COMMON_TABLE_NAME,IReportInstance.EVENT_KEY_SPEND_VIRTUAL_CURRENCY);
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    /**
     * 分享
     */
    public void reportShare() {
        for (IReportInstance instance : reportInstanceList) {
            try {
                instance.reportShare();
                instance.reportSdkReport(IReportInstance.BIG_DATA_COMMON_TABLE_NAME,IReportInstance.EVENT_KEY_SHARE);
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    /**
     * 上报事件
     */
    @Deprecated
    public void report(String key, Map<String, String> value, String... eventDataPlatform) {
        // Nothing is sent when there is no platform or the key is empty. The Bundle is built once,
        // and the same object goes to every platform.
        if (eventDataPlatform == null || eventDataPlatform.length == 0 || TextUtils.isEmpty(key)) {
            return;
        }
        Bundle params = mapToBundle(value);
        for (String platform : eventDataPlatform) {
            internalReport(key, params, IxriZaDataPlatform.getIxriZaDataPlatform(platform));
        }
    }

    @Deprecated
    public void report(String key, Map<String, String> value, List<String> eventDataPlatforms) {
        if (eventDataPlatforms == null || eventDataPlatforms.size() == 0 || TextUtils.isEmpty(key)) {
            return;
        }
        Bundle params = mapToBundle(value);
        for (String eventDataPlatform : eventDataPlatforms) {
            internalReport(key, params, IxriZaDataPlatform.getIxriZaDataPlatform(eventDataPlatform));
        }
    }

    /**
     * Kept for API compatibility; it reports nothing.
     */
    @Deprecated
    public void reportActivate() {
    }

    /**
     * A null map gives an empty Bundle. A null value becomes the text "null", and a number 3
     * becomes "3".
     */
    private Bundle mapToBundle(Map<String, String> value) {
        Bundle bundle = new Bundle();
        if (value != null) {
            // Values are taken as text whatever their type (the engine's JSON gives numbers).
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                bundle.putString(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        return bundle;
    }

    @Deprecated
    public void report(String key, Bundle value, String... eventDataPlatform) {
        // The caller's Bundle is passed on as is, so every matched instance gets the same object.
        if (eventDataPlatform == null || eventDataPlatform.length == 0 || TextUtils.isEmpty(key)) {
            return;
        }
        for (String platform : eventDataPlatform) {
            internalReport(key, value, IxriZaDataPlatform.getIxriZaDataPlatform(platform));
        }
    }

    @Deprecated
    public void report(String key, Bundle value, List<String> eventDataPlatforms) {
        if (eventDataPlatforms == null || eventDataPlatforms.size() == 0 || TextUtils.isEmpty(key)) {
            return;
        }
        for (String eventDataPlatform : eventDataPlatforms) {
            internalReport(key, value, IxriZaDataPlatform.getIxriZaDataPlatform(eventDataPlatform));
        }
    }


    /**
     * 上报自定义事件
     *
     * @param key               事件key
     * @param value             参数
     * @param eventDataPlatform 平台
     */
    public void reportCustomEvent(String key, Map<String, String> value, List<String> eventDataPlatform) {
        // Same routing as the deprecated map overloads: a platform name is resolved with
        // getIxriZaDataPlatform, then internalReport selects instances.
        if (eventDataPlatform == null || eventDataPlatform.size() == 0 || TextUtils.isEmpty(key)) {
            return;
        }
        Bundle params = mapToBundle(value);
        for (String platform : eventDataPlatform) {
            internalReport(key, params, IxriZaDataPlatform.getIxriZaDataPlatform(platform));
        }
    }

    /**
     * Platforms are compared by identity with ==. When no registered instance matches, the event
     * is silently dropped.
     */
    private void internalReport(String key, Bundle value, IxriZaDataPlatform eventDataPlatform) {
        try {
            // IXRIZA events go to every instance of that platform; for other platforms only the
            // first matching instance receives the event.
            if (eventDataPlatform == IxriZaDataPlatform.IXRIZA) {
                for (IReportInstance instance : reportInstanceList) {
                    try {
                        if (instance.getPlatformName() == eventDataPlatform) {
                            instance.reportCustomEvent(key, value);
                        }
                    } catch (Exception e) {
                        // An exception from one IXRIZA instance is logged, and the remaining
                        // instances still receive the event.
                        IxriZaLogger.logError(e);
                    }
                }
            } else {
                for (IReportInstance instance : reportInstanceList) {
                    try {
                        if (instance.getPlatformName() == eventDataPlatform) {
                            instance.reportCustomEvent(key, value);
                            // Returning here ends the loop, so any later instance of the same
                            // platform does not receive the event.
                            return;
                        }
                    } catch (Exception e) {
                        IxriZaLogger.logError(e);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * From here on, one try encloses the whole loop, so an exception from one instance skips every
     * instance after it, unlike the per-instance try in the named events above.
     */
    public void reportChannel(Map<String, Object> data) {
        try {
            for (IReportInstance instance : reportInstanceList) {
                instance.reportChannel(data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void reportStartup() {
        try {
            for (IReportInstance instance : reportInstanceList) {
                instance.reportStartup();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void reportClientEvent(String eventName, Map<String, Object> data) {
        try {
            for (IReportInstance instance : reportInstanceList) {
                instance.reportClientEvent(eventName, data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * No platform filtering: every instance receives the event and decides for itself whether to
     * use it.
     */
    public void reportEvent(String event, Map<String, String> params) {
        try {
            for (IReportInstance instance : reportInstanceList) {
                instance.reportEvent(event, params);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void reportError(String errorCode, String errorMsg) {
        try {
            for (IReportInstance instance : reportInstanceList) {
                instance.reportError(errorCode, errorMsg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The gender is passed through unchecked; the 1/2 convention is the instances' concern.
     */
    public void reportRoleGender(int gender) {
        try{
            for (IReportInstance instance : reportInstanceList) {
                instance.reportRoleGender(gender);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
