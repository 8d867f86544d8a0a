/*
 * Starts the social module: initModule subscribes the instance to the default EventBus, and three
 * main-thread handlers then react to game, login and push events. A GameOnlineEvent builds a
 * five-thread executor, starts the Sonic preload engine with it and queues each preload entry from
 * the server config. A login event asks FAQManager for its aid config, and a push event that has
 * an action goes to PushActionHandler. No handler runs until initModule has registered the
 * instance.
 */
package com.ixriza.sdk.social;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.preload.EventReportProvider;
import com.ixriza.sdk.component.preload.SonicConfig;
import com.ixriza.sdk.component.preload.SonicEngine;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.serverconfig.WebResourcePreloadConfig;
import com.ixriza.sdk.core.util.ThreadPool;
import com.ixriza.sdk.service.eventbus.GameOnlineEvent;
import com.ixriza.sdk.service.eventbus.PushHandleEvent;
import com.ixriza.sdk.service.eventbus.UserLoginedEvent;
import com.ixriza.sdk.social.faq.FAQManager;
import com.ixriza.sdk.social.push.PushActionHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This literal equals RouterPathConstants.ModulesInit.SOCIAL, "/omt_sdk_social/init".
 */
@Route(path = "/omt_sdk_social/init")
public class SocialModuleService implements IModuleService {

    @Override
    public void initModule(Activity context, SDKConfig sdkConfig) {
        // EventBus throws if the same subscriber registers twice, so this check turns a repeated
        // initModule call into a no-op.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void init(Context context) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GameOnlineEvent event) {
        // The server config may be null, in which case preloading stays enabled and no resources
        // are queued.
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        //初始化 Sonic 引擎
        ThreadPoolExecutor executor =
                (ThreadPoolExecutor) ThreadPool
                        .newCustomExecutor(
                                5,
                                5, 10, TimeUnit.SECONDS,
                                new LinkedBlockingQueue<Runnable>(),
                                "IxrizaPreload",
                                null);
        // Core and maximum are both 5 with an unbounded queue, so no more than five threads ever
        // run, and letting core threads time out lets even those exit after 10 seconds idle.
        executor.allowCoreThreadTimeOut(true);
        // Preloading is on when the config is missing and otherwise only if the server turns H5
        // preloading on. Failures the engine reports are logged along with their three strings.
        SonicConfig.SonicConfigBuilder builder = SonicConfig.SonicConfigBuilder.newBuilder().
                setExecutor(executor).
                enablePreload(serverConfig == null || serverConfig.isPreloadH5())
                .setEventProvider(new EventReportProvider() {
                    @Override
                    public void report(String where, String what, String exception) {
                        //统计H5预加载失败
                        Map<String, String> params = new HashMap<>(3);
                        params.put("where", where);
                        params.put("what", what);
                        params.put("exception", exception);
                        IxriZaLogger.logInfo("h5PreloadFailed", params);
                    }
                });

        // The engine must be initialised before the loop below, which reaches it through
        // getInstance.
        SonicEngine.init(IxriZaCore.getApplicationContext(),
                builder
                        .build());
        if (serverConfig != null && serverConfig.getPreloadList() != null) {
            for (WebResourcePreloadConfig webResourcePreloadConfig : serverConfig.getPreloadList()) {
                // Null list entries are skipped, and every other entry is preloaded by match key,
                // manifest, game app id and version.
                if (webResourcePreloadConfig != null) {
                    SonicEngine.getInstance().preload(webResourcePreloadConfig.getMatchKey(),
                            webResourcePreloadConfig.getMainfest(), IxriZaCore.getGameAppId(), webResourcePreloadConfig.getVersion());
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserLoginedEvent event) {
        FAQManager.getInstance().requestIsShowAidConfig();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PushHandleEvent event) {
        // Events with no action are dropped, and the data is passed on without any check.
        if (event != null && !TextUtils.isEmpty(event.getAction())) {
            PushActionHandler.handlePushAction(event.getAction(), event.getData());
        }
    }
}
