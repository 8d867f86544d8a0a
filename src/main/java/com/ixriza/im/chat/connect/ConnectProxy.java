/*
 * Starts the IM layer for a caller. It picks the HTTP environment, fills IMParameter from the
 * given init info or from one built out of core SDK values, sets up UIKit once and then connects.
 * Before connecting, it clears per-account or per-language state when the user id is empty, the
 * account changed, the language switched or memory was recycled. It then requests IM auth on the
 * Dispatcher and posts the result to the main handler. Config fetched on an account change can
 * shut IM down again when its switch is off. disconnectIM marks the disconnect as caller-made for
 * ConnectDector's report.
 */
package com.ixriza.im.chat.connect;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.Dispatcher;
import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.UIKit;
import com.ixriza.im.chat.cache.AllowSendMessageManager;
import com.ixriza.im.chat.cache.ClearDBMessageManager;
import com.ixriza.im.chat.cache.ServerTimeManager;
import com.ixriza.im.chat.cache.ShareParseLruCache;
import com.ixriza.im.chat.cache.SwitchManager;
import com.ixriza.im.chat.cache.TranslationLruCache;
import com.ixriza.im.chat.cache.UserSettingManager;
import com.ixriza.im.chat.net.BaseCallback;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.api.GetConfigApi;
import com.ixriza.im.chat.net.api.GetServerTimeApi;
import com.ixriza.im.chat.net.api.ImAuthApi;
import com.ixriza.im.chat.net.api.result.ConfigResult;
import com.ixriza.im.chat.net.api.result.ImAuthResult;
import com.ixriza.im.chat.ResourceManager;
import com.ixriza.im.chat.repository.ConversationHandlerDispatcher;
import com.ixriza.im.chat.repository.ConversationListRepoFactory;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.IChatInitCallback;
import com.ixriza.im.entry.IMInitInfo;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.im.entry.OneMTIMSDK;
import com.ixriza.im.game.CallGameProxy;
import com.ixriza.im.game.MessagePreviewManager;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.provider.AccountProvider;

import android.os.Handler;
import android.os.Looper;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * 长链接代理
 */
public class ConnectProxy {


    public void initIM(
            Application application,
            OneMTIMSDK.IIMInitCallback initCallback,
            OneMTIMSDK.IMCallback callback
    ) {
        // No init info given: the overload below builds it from IxriZaCore values.
        initIM(application, null, initCallback, callback);

    }

    public void initIM(
            Application application,
            IMInitInfo info,
            OneMTIMSDK.IIMInitCallback initCallback,
            OneMTIMSDK.IMCallback callback
    ) {

        // The reviewing state overrides the environment. Otherwise DEBUG, BETA and DEV map to
        // their Config settings, and any other value falls back to release.
        if (IxriZaCore.isGameReviewing()) {
            Config.setReviewHttpEnvironment();
        } else {
            if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.DEBUG) {
                Config.setDebugHttpEnvironment();
            } else if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.BETA) {
                Config.setBetaHttpEnvironment();
            } else if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.DEV) {
                Config.setDevHttpEnvironment();
            } else {
                Config.setReleaseHttpEnvironment();
            }
        }

        // A null info is replaced here, so checkPar and the connect callback below always get a
        // built IMInitInfo.
        if (info == null) {
            info = new IMInitInfo.Builder()
                    .setAppId(IxriZaCore.getGameAppId())
                    .setAppKey(IxriZaCore.getGameAppKey())
                    .setServerId(IxriZaCore.getGameServerId())
                    .setGameVersion(IxriZaCore.getGameVersion())
                    .setLanguage(IxriZaCore.getGameLanguageStr())
                    .setSessionId(AccountProvider.getSessionId())
                    .setGameVersion(IxriZaCore.getGameVersion())
                    .setGameUid(IxriZaCore.getGamePlayerId())
                    .build();
        }

        CallGameProxy.getInstance().setCallback(callback);

        // Every init value goes into IMParameter before UIKit init or connect runs.
        checkPar(application, info);
        // This copy is needed because info is reassigned above, and a lambda may only capture
        // effectively final locals.
        IMInitInfo finalInfo = info;
        // Connecting is wrapped in an init callback so it can run either now or from UIKit init.
        // Success maps to onComplete and failure to onFailure, and both are skipped when
        // initCallback is null.
        IChatInitCallback callback1 = () -> connectIM(application.getApplicationContext(),
                finalInfo.getSessionId(), finalInfo.getGameUid(), finalInfo.getServerId(),
                new OneMTIMSDK.IIMCallback() {
                    @Override
                    public void onSuccess() {
                        if (initCallback != null) {
                            initCallback.onComplete();
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        if (initCallback != null) {
                            initCallback.onFailure(code, message);
                        }

                    }
                });


        // If UIKit is already set up, connect runs at once. Otherwise the time library and UIKit
        // are initialized first and callback1 goes to UIKit.init. isInit is set after init
        // returns, so a later initIM call takes the first branch.
        if (UIKit.isInit) {
            callback1.onComplete();
        } else {
            //初始化时间库
            JodaTimeAndroid.init(application);
            UIKit uiKit = new UIKit();
            uiKit.init(application, callback1);
            UIKit.isInit = true;
        }


    }

    /**
     * Copies all seven init values into the IMParameter singleton. In debug builds it logs them
     * with the app key and session id masked.
     */
    private void checkPar(Context context, IMInitInfo info) {
        IMParameter.getInstance().setAppId(info.getAppId());
        IMParameter.getInstance().setAppKey(info.getAppKey());
        IMParameter.getInstance().setServerId(info.getServerId());
        IMParameter.getInstance().setSessionId(info.getSessionId());
        IMParameter.getInstance().setGameUid(info.getGameUid());
        IMParameter.getInstance().setGameVersion(info.getGameVersion());
        IMParameter.getInstance().setLanguage(info.getLanguage());

        if (IMLogUtil.DEBUG) {
            Log.e("OneMTIM", "init:apppid=" + info.getAppId());
            //密钥和会话不输出明文
            Log.e("OneMTIM", "init:appKey=" + (info.getAppKey() == null ? "null" : "***"));
            Log.e("OneMTIM", "init:serverid=" + info.getServerId());
            Log.e("OneMTIM", "init:setSessionId=" + (info.getSessionId() == null ? "null" : "***"));
            Log.e("OneMTIM", "init:setGameUid=" + info.getGameUid());
            Log.e("OneMTIM", "init:setLanguage=" + info.getLanguage());
        }
    }

    public void connectIM(Context context, String sessionId, String gameUid, String serverId, OneMTIMSDK.IIMCallback callback) {
        long begintime = System.currentTimeMillis();
        if (IMLogUtil.DEBUG) {
            Log.e("OneMTIM", "\u5f00\u59cb\u8c03\u7528connectIM\uff1a" + begintime);
        }

        // An empty user id and an account switch both refresh config and clear the conversation
        // list; only the switch case also removes open UI fragments.
        if (TextUtils.isEmpty(ChatManager.Instance().getUserId())) {
            //第一次登录 登出后重新登录
            handleSwitchAccountConfig();
            ConversationListRepoFactory.INSTANCE.get().clear();
        } else if (IMParameter.getInstance().isSwitchAppId || IMParameter.getInstance().isSwitchGameUid) {
            //切換用戶
            handleSwitchAccountConfig();
            ConversationListRepoFactory.INSTANCE.get().clear();
            Log.e("OneMTIM", "\u5207\u63db\u7528\u6236");
            // Posted to the main handler because fragment changes belong on the main thread. The
            // cast fails for an activity that is not a FragmentActivity, and that Throwable is
            // caught and printed.
            ChatManager.Instance().getMainHandler().post(() -> {
                try {
                    //先移除所有fragment
                    IMIntentUtil.destroyAllUIFragment((FragmentActivity) IxriZaCore.getGameActivity());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            });
        }
        // Runs on every connect, but acts only on a language switch or recycled memory.
        handleSwitchLanague();
        // Auth runs on the Dispatcher. Each result is posted to UIKit's main handler, so the
        // caller's callback does not run on the Dispatcher thread.
        Dispatcher.getInstance().executed(() -> {
            Log.e("OneMTIM_Thread", "ImAuthApi" + " thread name=" + Thread.currentThread().getName());
            new ImAuthApi().imAuth(context, sessionId, gameUid, new Callback<ImAuthResult>() {
                @Override
                public void onSuccess(ImAuthResult imAuthResult) {
                    if (callback != null) {
                        UIKit.getMainHandler().post(() -> callback.onSuccess());
                    }
                    if (IMLogUtil.DEBUG) {
                        Log.e("OneMTIM", "onSuccess+");
                        // Elapsed time in whole seconds by integer division: 2500 ms logs 2.
                        Log.e("OneMTIM", "onSuccess+" + (System.currentTimeMillis() - begintime) / 1000 + "\u79d2");
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    if (callback != null) {
                        UIKit.getMainHandler().post(() -> callback.onFailure(errorCode, errorMessage));
                    }
                    if (IMLogUtil.DEBUG) {
                        Log.e("OneMTIM", "onFailure code=" + errorCode + "&message=" + errorMessage);
                        System.currentTimeMillis();
                    }
                }

                @Override
                public void onServerFailure(String errorCode, String errorMessage) {
                    if (callback != null) {
                        UIKit.getMainHandler().post(() -> callback.onFailure(errorCode, errorMessage));
                    }
                    if (IMLogUtil.DEBUG) {
                        Log.e("OneMTIM", "onFailure code=" + errorCode + "&message=" + errorMessage);
                        System.currentTimeMillis();
                    }
                }
            });
        });
    }

    /**
     * Queues the config work on the Dispatcher, then clears both switch flags without waiting for
     * the config result.
     */
    private void handleSwitchAccountConfig() {
        Dispatcher.getInstance().executed(() -> {
            Log.e("OneMTIM_Thread", "getConfig" + " thread name=" + Thread.currentThread().getName());
            MessagePreviewManager.getInstance().handleSwitchAccountOrLanguage();
            //请求服务器时间
            GetServerTimeApi.getServerTimeApi(UIKit.getApplication().getApplicationContext());
            GetConfigApi.getConfig(new BaseCallback<ConfigResult>() {
                @Override
                public void onSuccess(ConfigResult configResult) {
                    // A null config changes nothing. Otherwise the resource zip download starts
                    // and each manager gets its part of the config.
                    if (configResult == null)
                        return;

                    //下载资源包
                    new ResourceManager().downResouceZip(UIKit.getApplication().getApplicationContext(), configResult);

                    ConfigResult.ChatConfig chatConfig = configResult.chatConfig;
                    AllowSendMessageManager.getInstance().updateAllow(chatConfig);
                    ConfigResult.UserSetting userSetting = configResult.userSetting;
                    UserSettingManager.getInstance().updateUserSetting(userSetting);
                    UserSettingManager.getInstance().updateVipSetting(configResult.vipSettingView);
                    long reportTime = configResult.reportInterval;
                    ServerTimeManager.getInstance().setSaveReportIntervalTime(reportTime);
                    SwitchManager.getInstance().setBlack(configResult.blacklist);
                    SwitchManager.getInstance().setMsgReport(configResult.messageReport);
                    ClearDBMessageManager.getInstance().setTime(configResult.messageKeepTime);
                    SwitchManager.getInstance().setIMSwitch(configResult.imSwitch);
                    // The int becomes a boolean: 0 is off, and any other value is on.
                    SwitchManager.getInstance().setLangChannelSwitch(configResult.langChannelSwitch != 0);
                    SwitchManager.getInstance().setPrivateChatPreview(configResult.privateChatPreview);

                    // With the IM switch off, a disconnect is scheduled on the main looper after 5
                    // × 1000 = 5000 ms. It is skipped if the user id is empty by then.
                    if (!SwitchManager.getInstance().isImSwitch()) {
                        Log.e("OneMTIM_SWITCH", "IM\u5f00\u5173\u5173\u95ed\uff0c\u4e0d\u80fd\u4f7f\u7528IM\u529f\u80fd");
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if (TextUtils.isEmpty(ChatManager.Instance().getUserId()))
                                return;
                            OneMTIMSDK.disconnectIM(true);
                        }, 5 * 1000L);
                    }
                }
            });
        });

        IMParameter.getInstance().isSwitchAppId = false;
        IMParameter.getInstance().isSwitchGameUid = false;
    }

    /**
     * Acts on a language switch or when ChatManager reports recycled memory. Both clear previews,
     * the conversation list, UI fragments and the translation and share caches; only recycling
     * also resets ConversationHandlerDispatcher.
     */
    private void handleSwitchLanague() {
        IMLogUtil.xlogD("\u5185\u5b58\u662f\u5426\u88ab\u56de\u6536\uff1a" + ChatManager.IS_RECYCLED);
        if (IMParameter.getInstance().isSwitchLanguage || ChatManager.IS_RECYCLED) {
            MessagePreviewManager.getInstance().handleSwitchAccountOrLanguage();
            ConversationListRepoFactory.INSTANCE.get().clear();
            if (ChatManager.IS_RECYCLED) {
                ConversationHandlerDispatcher.INSTANCE.reset();
            }
            Log.e("OneMTIM", "\u5207\u6362\u8bed\u8a00");
            ChatManager.Instance().getMainHandler().post(() -> {
                try {
                    IMIntentUtil.destroyAllUIFragment((FragmentActivity) IxriZaCore.getGameActivity());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            });
            //清理各语言缓存
            TranslationLruCache.getInstance().clear();
            ShareParseLruCache.getInstance().clear();
        }
    }

    /**
     * Does nothing before UIKit init. Setting the flag true makes ConnectDector report a later -2
     * with flag 0, unlike its own disconnects.
     */
    public void disconnectIM(boolean disconnect) {
        if (!UIKit.isInit) {
            return;
        }
        ConnectDector.getInstance().setDisConnect(true);
        ChatManager.Instance().disconnect(disconnect);

    }
}
