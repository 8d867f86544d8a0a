/*
 * Static facade over the game-support, messaging, network and identifier modules: most methods
 * forward to a manager singleton or to IxriZaCore and wrap the call so that failures stay inside
 * the SDK. Inside those wrappers, a NoClassDefFoundError, raised when a class cannot be loaded at
 * run time, is only printed, any other throwable goes to IxriZaLogger, and getters fall back to a
 * fixed value. Methods that open a view first return early on a null activity, without any notice
 * to the caller.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;

import com.ixriza.sdk.callback.social.game.GameActionCallback;
import com.ixriza.sdk.callback.social.message.OnEventNoticeUnreadMessageCountListener;
import com.ixriza.sdk.callback.support.NetworkStatusChangeListener;
import com.ixriza.sdk.callback.voice.GameBgmCallback;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.network.NetworkManager;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.util.LanguageUtil;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.social.game.GameCallbackManager;
import com.ixriza.sdk.social.gamesupport.GameSupportManager;
import com.ixriza.sdk.social.message.UnreadMessageManager;

import java.util.Locale;

/**
 * 该类为对外 API 接口类
 */
public class IxriZaSupport {

    /**
     * 游戏调用问卷
     */
    public static void showQuestionnaireView(Activity activity, String questionId) {
        if (activity == null) return;
        try {
            // questionId is passed on unchecked; only the activity is tested for null.
            GameSupportManager.getInstance().showQuestionnaireView(activity, questionId);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 游戏调用抽奖界面
     *
     * @activity 宿主activity
     * @gameId 游戏ID
     * @userCode 玩家ID
     * @serveCode 服务器ID
     */
    public static void showLotteryView(Activity activity, String gameId, String userCode, String serveCode) {
        if (activity == null) return;
        try {
            // This overload and the next both call the static GameSupportManager.showLottery; this
            // one passes null for extra.
            GameSupportManager.showLottery(activity, gameId, userCode, serveCode, null);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 游戏调用抽奖界面
     *
     * @activity 宿主activity
     * @gameId 游戏ID
     * @userCode 玩家ID
     * @serveCode 服务器ID
     * @extra 额外参数
     */
    public static void showLotteryView(Activity activity, String gameId, String userCode, String serveCode, String extra) {
        if (activity == null) return;
        try {
            GameSupportManager.showLottery(activity, gameId, userCode, serveCode, extra);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 游戏跳转到活动公告页面
     */
    public static void showEventNoticeView(Activity activity) {
        if (activity == null) return;
        try {
            GameSupportManager.getInstance().showEventNoticeH5Page(activity);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 设置活动公告的未读消息数量监听
     */
    public static void setEventNoticeUnreadMessageListener(OnEventNoticeUnreadMessageCountListener onEventNoticeUnreadMessageCountListener) {
        try {
            UnreadMessageManager.getInstance().setOnEventNoticeUnreadMessageCountListener(onEventNoticeUnreadMessageCountListener);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 设置SDK的页面动作回调
     */
    public static void setGameSupportActionCallback(GameActionCallback callback) {
        try {
            GameCallbackManager.getInstance().setGameActionCallBack(callback);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 注册游戏背景音乐回调
     * @param callback 背景音乐回调
     */
    public static void registerGameBgmCallback(GameBgmCallback callback){
        // Unlike most methods here, this one has no try block, so anything
        // IxriZaCore.setGameBgmCallback throws reaches the caller.
        IxriZaCore.setGameBgmCallback(callback);
    }

    /**
     * 打开H5页面
     *
     * @param url 页面地址
     */
    public static void showH5Page(String url) {
        try {
            // The url is forwarded without a null or empty check.
            GameSupportManager.getInstance().showH5Page(url);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 注册网络状态变化监听
     *
     * @param networkStatusChangeListener 网络状态变化监听
     */
    public static void registerNetworkStatusChangeListener(NetworkStatusChangeListener networkStatusChangeListener) {
        try {
            NetworkManager.getInstance().registerNetworkStatusChangeListener(networkStatusChangeListener);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 注销网络状态监听
     */
    public static void unRegisterNetworkStatusChangeListener() {
        try {
            NetworkManager.getInstance().unRegisterNetworkStatusChangeListener();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 返回网络状态
     *
     * @return 网络状态，出错时返回 -1
     */
    public static int getNetworkStatus() {
        // -1 is returned only when the manager throws; any value the manager returns, including
        // -1, passes through unchanged, so -1 alone does not prove a failure.
        try {
            return NetworkManager.getInstance().getNetworkStatus();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
        return -1;
    }

    /**
     * 返回设备号
     *
     * @return 设备号
     */
    public static String getDeviceId() {
        try {
            // Reads the identifier synchronously from the identifier singleton built on the
            // application context held by IxriZaCore; if anything in that chain throws, the empty
            // string below is returned instead.
            return IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdIdSync();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }

        return "";
    }

    /**
     * 返回设备系统语言
     *
     * @return 设备系统语言
     */
    public static String getDeviceLanguage() {
        try {
            // Derives the language from the same Locale that getDeviceLocale returns, so both
            // reflect IxriZaCore's system locale; on failure an empty string comes back.
            return LanguageUtil.getDeviceLanguage(getDeviceLocale());
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
        return "";
    }

    /**
     * Not wrapped in try, so a failure in IxriZaCore.getSystemLocale propagates here, whereas
     * getDeviceLanguage catches it.
     */
    public static Locale getDeviceLocale() {
        return IxriZaCore.getSystemLocale();
    }
}
