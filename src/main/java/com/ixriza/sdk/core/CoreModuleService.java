/*
 * Routed module service that runs the core SDK start-up from a parsed SDKConfig. initModule checks
 * the appInfo node and stores the app id and key only when none are cached yet. It then loads the
 * game language, fills the channel if it is unset and hands the URL hosts to SdkHttpUrlManager.
 * Last, it binds the activity through IxriZaCore.setupWithActivity. Missing config data is logged
 * and then raised as IllegalArgumentException.
 */
package com.ixriza.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/omt_sdk_core/init")
public class CoreModuleService implements IModuleService {
    @Override
    public void initModule(Activity activity, SDKConfig sdkConfig) {
        if (sdkConfig.appInfo != null) {

            // Credentials already cached, for example by IxriZaCore.initSdk, win over the config
            // file; the file values are read only when the cached id or key is empty.
            if (TextUtils.isEmpty(IxriZaCore.getCachedAppId()) || TextUtils.isEmpty(IxriZaCore.getCachedAppKey())) {
                if (!TextUtils.isEmpty(sdkConfig.appInfo.appId) && !TextUtils.isEmpty(sdkConfig.appInfo.appKey)) {
                    IxriZaCore.setGameAppToken(sdkConfig.appInfo.appId, sdkConfig.appInfo.appKey);
                } else {
                    // The logging is wrapped so that a logger failure cannot stop the
                    // IllegalArgumentException thrown below.
                    try {
                        Map<String, String> errorContext = new HashMap<>();
                        errorContext.put("where", "CoreModuleService|initModule");
                        errorContext.put("what", "配置文件内容异常，AppId 或 AppKey 为空");
                        IxriZaLogger.logInfo("sdkConfig", errorContext);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                    throw new IllegalArgumentException("AppId 和 AppKey 不能为空！！！");
                }
            }

            // Runs before setupWithActivity, which applies gameLanguage to the activity; moving it
            // later would make that update use a null or stale language.
            IxriZaCore.initGameLanguage(activity.getApplication());

            // A channel already set in code is kept; the config channel only fills an empty one.
            if (TextUtils.isEmpty(IxriZaCore.getCachedChannel()) && !TextUtils.isEmpty(sdkConfig.appInfo.channel)) {
                IxriZaCore.setGameChannel(sdkConfig.appInfo.channel);
            }

            SdkHttpUrlManager.init(sdkConfig.urlHosts);

            // Must stay last because it validates id and key, stores the activity and application,
            // and starts the server-config request, all of which rely on the steps above.
            IxriZaCore.setupWithActivity(activity);
        } else {
            try {
                Map<String, String> errorContext = new HashMap<>();
                errorContext.put("where", "CoreModuleService|initModule");
                errorContext.put("what", "配置文件内容异常，appInfo节点错误");
                IxriZaLogger.logInfo("sdkConfig", errorContext);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的appInfo内容是否正确！");
        }
    }

    /**
     * The Context entry point does nothing here; all set-up happens in initModule.
     */
    @Override
    public void init(Context context) {

    }
}
