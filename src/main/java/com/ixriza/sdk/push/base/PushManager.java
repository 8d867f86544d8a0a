/*
 * Holds process-wide push state: the platform push instance, the app callback, and one pending
 * notification payload kept in SharedPreferences. checkPushMessage stores the payload from a
 * notification's intent. Later, handlePendingMessage reads it, dispatches its custom action,
 * reports the open, and clears it. Server registration of the token is gated: registerPushToken
 * does nothing until markReady has run, an instance is registered and a user id exists. When the
 * token is missing, it triggers a refresh, and the refresh listener registers the new token.
 */
package com.ixriza.sdk.push.base;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SimpleSdkHttpResultObserver;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.push.base.http.PushRequestHelper;
import com.ixriza.sdk.push.base.model.PushInfo;
import com.ixriza.sdk.service.provider.ReportProviderService;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {
    /**
     * Preferences file and key for the pending payload. Only one payload is held, so a newer click
     * overwrites an unhandled one.
     */
    private static final String PREFS_NAME = "SdkPush";
    private static final String KEY_PUSH_MESSAGE_INFO = "PushMessageInfo";

    private IPushInstance pushInstance;
    private PushCallback pushCallback;
    private SharedPrefUtil prefUtil;
    /**
     * Checked only by registerPushToken. Calling refreshToken(token, true) directly registers
     * without this gate.
     */
    private boolean ready = false;

    private PushManager() {
    }

    /**
     * The holder class is initialised on the first getInstance call, so the singleton is created
     * lazily and once, by JVM class-init rules.
     */
    private static class SingletonHolder {
        private static final PushManager INSTANCE = new PushManager();
    }

    public static PushManager getInstance() {
        return PushManager.SingletonHolder.INSTANCE;
    }

    /**
     * A null argument is ignored and keeps any earlier instance. A non-null one replaces it and
     * starts a token fetch that does not register.
     */
    public void registerPushInstance(IPushInstance pushInstance) {
        if (pushInstance == null) {
            return;
        }

        this.pushInstance = pushInstance;

        //初始化的时候，先拿下token，并调用onTokenRefreshed
        refreshToken("", false);
    }

    /**
     * PushDispatcher reads this at dispatch time, so the most recent callback wins. Passing null
     * disables delivery of other actions.
     */
    public void registerDidReceiveMessageCallback(PushCallback pushCallback) {
        this.pushCallback = pushCallback;
    }

    public PushCallback getPushCallback() {
        return this.pushCallback;
    }

    /**
     * Only stores the payload; nothing is dispatched until handlePendingMessage runs. A null
     * activity returns early even if the intent carries a payload, and an empty payload leaves any
     * stored one unchanged.
     */
    public void checkPushMessage(Activity activity, Intent intent) {
        if (activity == null) {
            return;
        }

        if (intent != null
                && intent.hasExtra(PushNotificationManager.KEY_PUSH_INFO)) {
            String pushInfoJson = intent.getStringExtra(PushNotificationManager.KEY_PUSH_INFO);

            if (!StringUtil.isEmpty(pushInfoJson)) {
                // Created lazily and shared with handlePendingMessage.
                if (prefUtil == null) {
                    prefUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(), PREFS_NAME);
                }

                prefUtil.putString(KEY_PUSH_MESSAGE_INFO, pushInfoJson);
            }
        }
    }

    /**
     * With registerToServer false the listener does nothing. With true, the user id is read when
     * the callback fires, so a logout in between skips registration. The token registered is the
     * one given to the callback, not the argument.
     */
    public void refreshToken(String token, final boolean registerToServer) {
        if (pushInstance != null) {
            pushInstance.refreshToken(token, new IPushInstance.OnTokenRefreshedListener() {
                @Override
                public void onTokenRefreshed(String token) {
                    if (registerToServer) {
                        String userid = AccountProvider.getUserId();
                        if (StringUtil.isEmpty(userid)) {
                            return;
                        }

                        registerDeviceToServer(userid, token, pushInstance.getPushChannel());
                    }
                }
            });
        }
    }

    /**
     * Returns an empty string before any instance is registered. PushProviderServiceImpl exposes
     * this value.
     */
    String getToken() {
        return pushInstance == null ? "" : pushInstance.getToken();
    }

    /**
     * 允许向服务端注册token
     */
    void markReady() {
        ready = true;
    }

    /**
     * For example, if ready is set, the user is "u1" and the token is empty, it calls
     * refreshToken("", true). The listener then registers the new token for whoever is logged in
     * at that moment.
     */
    void registerPushToken() {
        LogUtil.e("registerPushTokenToSdkServer: ");

        if (pushInstance == null || !ready) {
            return;
        }

        String userId = AccountProvider.getUserId();
        if (StringUtil.isEmpty(userId)){
            return;
        }

        String token = pushInstance.getToken();
        if (!TextUtils.isEmpty(token)) {
            registerDeviceToServer(userId, token, pushInstance.getPushChannel());
        } else {
            refreshToken("", true);
        }
    }

    /**
     * Fire-and-forget: success is ignored. On failure the error is logged under "pushToken", and
     * outside the release HTTP environment a toast is shown.
     */
    private void registerDeviceToServer(String userid, final String token, String pushChannel) {
        final String token2 = token;
        final String userid2 = userid;
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                LogUtil.e("registerDevice:" + token);
                return PushRequestHelper.getPushApiService().registerDevice(PushRequestHelper.buildRegisterBody(userid2, token2, pushChannel));
            }
        }, new SimpleSdkHttpResultObserver(false) {
            @Override
            protected void doOnError(Throwable e) {
                super.doOnError(e);
                // Logging sits in its own try so a logging failure still lets the toast run.
                try {
                    Map<String, String> data = new HashMap<>();
                    data.put("where", "PushManager|registerPushTokenToSdkServer");
                    data.put("what", "Failed to register token to sdk server");
                    data.put("exception", Log.getStackTraceString(e));
                    IxriZaLogger.logInfo("pushToken", data);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                if (!IxriZaCore.isHttpEnvironmentReleaseMode()) {
                    ToastUtil.showToastLong(IxriZaCore.getApplicationContext(), "向SDK服务端注册推送服务失败，请检查网络");
                }
            }
        });
    }

    /**
     * The config is read first, with defaults when none is cached, so both flags are fixed before
     * any early return. The payload is only consumed once a token exists.
     */
    void handlePendingMessage() {
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        if (serverConfig == null){
            serverConfig = new ServerConfig();
        }
        boolean clearAll = serverConfig.isNotificationClearAll();
        boolean dataReport = serverConfig.isPushDataReport();

        if (pushInstance == null){
            return;
        }

        if (prefUtil == null) {
            prefUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(), PREFS_NAME);
        }

        final String token = pushInstance.getToken();
        String pushMsgJson = prefUtil.getString(KEY_PUSH_MESSAGE_INFO);

        // Returning here leaves the stored payload in place for a later call.
        if (StringUtil.isEmpty(token) || StringUtil.isEmpty(pushMsgJson)) {
            return;
        }

        PushInfo pushInfo = null;
        // A malformed payload leaves pushInfo null. It is still cleared below, so it is dropped
        // rather than retried.
        try {
            pushInfo = new Gson().fromJson(pushMsgJson, PushInfo.class);
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }

        if (pushInfo != null) {
            // Dispatch errors are caught so the open report, the clearing and the notification
            // cancel still run.
            try {
                PushInfo.CustomInfo customInfo = pushInfo.getCustomInfo();
                if (customInfo != null) {
                    PushDispatcher.dispatch(customInfo);
                }
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }

            // msgInfo is sent to the server unchanged; reportNoticeOpen parses it as JSON for
            // analytics.
            final String msgInfo = pushInfo.getMsgInfo();
            if (!StringUtil.isEmpty(msgInfo)) {
                IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> params = new HashMap<>();
                        String devId = IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId();
                        // Unlike registerPushToken, an empty user id is not rejected here.
                        String userId = AccountProvider.getUserId();

                        params.put("userid", userId);
                        params.put("deviceid", devId);
                        params.put("devicetoken", token);
                        params.put("msginfo", msgInfo);

                        return PushRequestHelper.getPushApiService()
                                .messageOpen(SdkRequestBodyFactory.createRequestBody(params));
                    }
                }, new SimpleSdkHttpResultObserver(false));

                //上报数据
                if (dataReport) {
                    reportNoticeOpen(msgInfo);
                }
            }
        }
        // Overwrites the key with an empty string rather than removing it, which ends the pending
        // state.
        prefUtil.putString(KEY_PUSH_MESSAGE_INFO, "");

        // cancelAll removes every notification this app has posted, not just the one that was
        // opened.
        if (clearAll) {
            cancelAllNotifications();
        }
    }

    private void cancelAllNotifications() {
        Context context = IxriZaCore.getApplicationContext();
        if (context == null) {
            return;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }

        manager.cancelAll();
    }

    /**
     * 推送消息统计
     */
    private void reportNoticeOpen(String msgInfo) {
        // Reports only when msgInfo is JSON with a non-empty "taskid". A parse failure or a
        // missing key sends nothing.
        if (StringUtil.isEmpty(msgInfo)) {
            return;
        }

        String noticeId = null;
        try {
            JSONObject json = new JSONObject(msgInfo);
            // The null fallback makes a missing key come back as null rather than a string.
            noticeId = json.optString("taskid", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(noticeId)) {
            return;
        }

        // Stays -1 below API 23 or without a context. Otherwise it holds the count of this app's
        // notifications still shown; for example, two left in the tray gives 2.
        int unopenMessages = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = IxriZaCore.getApplicationContext();
            if (context != null) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                StatusBarNotification[] statusBarNotifications = manager.getActiveNotifications();
                if (statusBarNotifications != null) {
                    unopenMessages = statusBarNotifications.length;
                }
            }
        }

        // The report provider is looked up through ARouter by path. When none is registered the
        // report is skipped.
        ReportProviderService dataReport = (ReportProviderService) ARouter.getInstance().build("/omt_sdk_report_base/action").navigation();
        if (dataReport != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("noticeid", noticeId);
            map.put("unopenmessages", unopenMessages);
            dataReport.reportBusinessDataToKafka("sdk_basic", "noticeopen", map);
        }
    }
}
