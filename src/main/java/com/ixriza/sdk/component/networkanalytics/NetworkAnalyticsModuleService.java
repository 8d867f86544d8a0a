/*
 * Module entry point, reached through an ARouter path, that stores the signing credentials and
 * waits for the game to come online before starting network tracing. initModule registers this
 * service with EventBus and sets the credentials. The first GameOnlineEvent seen while tracing is
 * enabled starts the ping loop and then unregisters the service.
 */
package com.ixriza.sdk.component.networkanalytics;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Context;

import com.ixriza.sdk.component.networkanalytics.support.NetworkAnalyticsSignUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.service.eventbus.GameOnlineEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/omt_sdk_network_analytics/init")
public class NetworkAnalyticsModuleService implements IModuleService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void initModule(Activity activity, SDKConfig sdkConfig) {
        // The check keeps a second initModule call from registering twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (sdkConfig != null && sdkConfig.appInfo != null) {
            NetworkAnalyticsSignUtil.setCredentials(sdkConfig.appInfo.appId, sdkConfig.appInfo.appKey);
        } else {
            // Without app info, signing later uses an empty id and key.
            NetworkAnalyticsSignUtil.setCredentials("", "");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GameOnlineEvent event) {
        //监听到游戏上线后，才可以启动网络质量监控
        if (ServerConfigManager.getInstance().getServerConfig().isNetTraceEnable()) {
            LogUtil.d("game online,start network trace");
            NetworkAnalyticsManager.getInstance().startPing();
            // Unregistering keeps later online events from starting a second loop; while tracing
            // is off the service stays registered and rechecks every event.
            EventBus.getDefault().unregister(this);
        }
    }
}
