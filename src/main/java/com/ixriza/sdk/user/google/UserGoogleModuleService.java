package com.ixriza.sdk.user.google;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.internal.GoogleApiManager;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.user.base.UserInstanceManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Module entry point for Google login; init does nothing and all setup happens in initModule.
 */
public class UserGoogleModuleService implements IModuleService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void initModule(Activity activity, SDKConfig config) {
        // A missing google node or empty client id is fatal: it is logged, then an
        // IllegalArgumentException aborts module init.
        if (config.google == null || TextUtils.isEmpty(config.google.googlePlayClientId)) {
            try {
                Map<String, Object> error = new HashMap<>();
                error.put("where", "UserGoogleModuleService|initModule");
                error.put("what", "配置文件内容异常，google节点错误");
                IxriZaLogger.logFatal(null, error, "GoogleConfigError", "");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的google内容是否正确！");
        }

        // Client id must be set before registration so the manager is usable as soon as it is
        // registered.
        GoogleManager.getInstance().setClientId(config.google.googlePlayClientId);
        UserInstanceManager.getInstance().registerUserInstance(GoogleManager.getInstance());

        hook(activity);
    }

    // Replaces the Play Services internal handler with a proxy that catches dispatch exceptions
    private void hook(Activity activity) {
        // Reads the private "handler" field by reflection and swaps in a proxy; any failure (e.g.
        // the field name differs) is logged and the original handler stays in place.
        try {
            // play-services-base 17.6.0 names getInstance(Context) "zaa" and the handler field "zat".
            GoogleApiManager instance = GoogleApiManager.zaa(activity.getApplicationContext());
            Field field = GoogleApiManager.class.getDeclaredField("zat");
            field.setAccessible(true);
            Handler handler = (Handler) field.get(instance);

            HandlerProxy handlerProxy = new HandlerProxy();
            handlerProxy.setTarget(handler);
            field.set(instance, handlerProxy);
        } catch (Throwable e) {
            e.printStackTrace();
            IxriZaLogger.logError(e);
        }
    }

    /**
     * Wraps the original handler so exceptions thrown while dispatching are reported instead of
     * crashing the thread.
     */
    private static class HandlerProxy extends Handler {

        private Handler target;

        void setTarget(Handler target) {
            this.target = target;
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Exceptions are caught and the message is dropped; Errors are not caught and still
            // propagate.
            try {
                LogUtil.e("Google--->dispatchMessage by proxy");
                target.dispatchMessage(msg);
            } catch (Exception e) {
                reportDispatchError(e);
                e.printStackTrace();
            }
        }

        private void reportDispatchError(Exception e) {
            try {
                Map error = new HashMap<>();
                // clientVersion stays -1 unless checkPlayServices has run.
                error.put("where", "GoogleApi|HandlerProxy, version:" + GooglePlayServicesHelper.clientVersion);
                error.put("exception", Log.getStackTraceString(e));
                IxriZaLogger.logError(e, error);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }
}
