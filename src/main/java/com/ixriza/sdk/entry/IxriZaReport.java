/*
 * Static reporting interface: each method passes its arguments to the ReportManager singleton and
 * wraps the call so that errors are not thrown to the game. Most methods catch
 * NoClassDefFoundError first and print its stack trace, then send other throwables to the SDK
 * logger. logEvent is the exception: it catches Exception, so an Error other than
 * NoClassDefFoundError propagates from it. Named game milestones have methods with no arguments.
 * Free-form events go through logEvent, logClient, reportCustom or the deprecated report
 * overloads.
 */
package com.ixriza.sdk.entry;

import android.os.Bundle;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.report.base.ReportManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上报相关接口
 */
public class IxriZaReport {
    /**
     * A null map is replaced by an empty HashMap, so the manager always gets a map. eventName is
     * not checked.
     */
    public static void logEvent(String eventName, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        try {
            ReportManager.getInstance().reportEvent(eventName, params);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * Domain and name reach reportError as given, including null.
     */
    public static void logError(String errorDomain, String errorName) {
        try {
            ReportManager.getInstance().reportError(errorDomain, errorName);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * Values are typed Object here. Unlike logEvent, a null params map is passed on unchanged.
     */
    public static void logClient(String eventName, Map<String, Object> params) {
        try {
            ReportManager.getInstance().reportClientEvent(eventName, params);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void reportFinishGuide() {
        try {
            ReportManager.getInstance().reportFinishGuide();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 升级事件上报
     *
     * @param level 要升到的等级，例如：角色升到12级，则传入12
     */
    public static void reportLevelUp(String level) {
        // The level is passed as a string, for example "12" when a role reaches level 12.
        try {
            ReportManager.getInstance().reportLevelUp(level);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 点击结账上报
     */
    public static void reportStartCheckOut() {
        try {
            ReportManager.getInstance().reportStartCheckOut();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 取消支付上报
     */
    public static void reportCancelPay() {
        try {
            ReportManager.getInstance().reportCancelPay();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 支付事件上报
     *
     * @param productId 内购id
     */
    public static void reportPay(String productId) {
        // productId is passed on unchanged; it is not checked or parsed here.
        try {
            ReportManager.getInstance().reportPay(productId);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 进入工会后上报
     */
    public static void reportJoinGroup() {
        try {
            ReportManager.getInstance().reportJoinGroup();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 进入好友联盟后上报
     */
    public static void reportAlliance() {
        try {
            ReportManager.getInstance().reportAlliance();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 开始PVP对战上报
     */
    public static void reportPvp() {
        try {
            ReportManager.getInstance().reportPvp();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 进入游戏商城后上报
     */
    public static void reportEnterGameStore() {
        try {
            ReportManager.getInstance().reportEnterGameStore();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 进入礼包商城后上报
     */
    public static void reportEnterGiftBagStore() {
        try {
            ReportManager.getInstance().reportEnterGiftBagStore();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 领取礼包后上报
     */
    public static void reportGetGift() {
        try {
            ReportManager.getInstance().reportGetGift();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 消费金币后上报
     */
    public static void reportConsumerGold() {
        try {
            ReportManager.getInstance().reportConsumerGold();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 分享游戏后上报
     */
    public static void reportShare() {
        try {
            ReportManager.getInstance().reportShare();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 上报游戏内事件和对应参数数据
     *
     * @param eventName 游戏内事件
     * @param params    游戏内参数数据，用key来区分
     * @param keys      必须上传的字段
     */
    @Deprecated
    public static void report(String eventName, Map<String, String> params, String... keys) {
        // The four deprecated overloads differ only in the params type (Map or Bundle) and the
        // keys type (varargs or List). Each calls the manager's report with the same types. A
        // literal null for keys matches both String... and List and will not compile without a
        // cast.
        try {
            ReportManager.getInstance().report(eventName, params, keys);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 上报游戏内事件和对应参数数据
     *
     * @param eventName 游戏内事件
     * @param bundle    游戏内参数数据，用key来区分
     * @param keys      必须上传的字段
     */
    @Deprecated
    public static void report(String eventName, Bundle bundle, String... keys) {
        // The Bundle is passed on as is. Converting it to the manager's format is not done here.
        try {
            ReportManager.getInstance().report(eventName, bundle, keys);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 上报游戏内事件和对应参数数据
     *
     * @param eventName 游戏内事件
     * @param params    游戏内参数数据，用key来区分
     * @param keys      必须上传的字段
     */
    @Deprecated
    public static void report(String eventName, Map<String, String> params, List<String> keys) {
        try {
            ReportManager.getInstance().report(eventName, params, keys);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 上报游戏内事件和对应参数数据
     *
     * @param eventName 游戏内事件
     * @param bundle    游戏内参数数据，用key来区分
     * @param keys      必须上传的字段
     */
    @Deprecated
    public static void report(String eventName, Bundle bundle, List<String> keys) {
        try {
            ReportManager.getInstance().report(eventName, bundle, keys);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 上报游戏内自定义事件和对应参数数据
     *
     * @param eventName 游戏内事件
     * @param params    游戏内参数数据，用key来区分
     * @param keys      必须上传的字段
     */
    public static void reportCustom(String eventName, Map<String, String> params, List<String> keys) {
        try {
            // Unlike the deprecated report overloads, this calls reportCustomEvent. It takes
            // params and keys only as a Map and a List, both passed on unchanged.
            ReportManager.getInstance().reportCustomEvent(eventName, params, keys);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }
}
