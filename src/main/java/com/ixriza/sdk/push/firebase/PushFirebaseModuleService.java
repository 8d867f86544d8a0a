/*
 * Module entry point, registered under a router path, that connects Firebase push to the SDK at
 * startup. init does nothing. initModule reads the Firebase node of the SDK config, gives its
 * sender id to the FireBasePush singleton and registers that singleton with PushManager. A missing
 * node or an empty sender id is logged as fatal and then thrown to the caller as an
 * IllegalArgumentException.
 */
package com.ixriza.sdk.push.firebase;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.push.base.PushManager;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/omt_sdk_push_firebase/init")
public class PushFirebaseModuleService implements IModuleService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void initModule(Activity activity, SDKConfig sdkConfig) {
        SDKConfig.FirebaseConfig fireBaseConfig = sdkConfig.firebase;
        if (null != fireBaseConfig && !TextUtils.isEmpty(fireBaseConfig.pushSenderId)) {
            FireBasePush firebasePush = FireBasePush.getInstance();
            firebasePush.init(fireBaseConfig.pushSenderId);
            PushManager.getInstance().registerPushInstance(firebasePush);
        } else {
            // NOTE: 上报上报，加上try-catch防止上报出错影响主流程
            try {
                Map<String, Object> extra = new HashMap<>(4, 1.0f);
                extra.put("where", "PushFirebaseModuleService|initModule");
                extra.put("what", "配置文件内容异常，firebase节点异常");
                IxriZaLogger.logFatal(null, extra, "GoogleConfigError", "firebase推送配置异常");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            // Thrown for every bad config, even when the report above failed.
            throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的firebase内容是否正确！");
        }
    }
}
