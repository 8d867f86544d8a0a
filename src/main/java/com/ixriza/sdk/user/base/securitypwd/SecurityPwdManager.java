/*
 * Manages the user's security password. It sends set, close, modify, verify and email-code
 * requests to the safePass endpoints, and it keeps the on/off switch and the last verification
 * token in a SharedPrefUtil store. It also decides locally whether the feature applies to the
 * current account, game server and VIP level. Each request method builds a parameter map inside an
 * IAsyncObservableGenerator and hands it to IxriZaHttp.execute. The response goes to an
 * SdkHttpResultObserver subclass, which shows toasts, updates the stored state and forwards the
 * result to the caller's UserApiActionCallback. Switch changes always go through saveSwitchStatus,
 * which writes the preference before posting SecurityPwdSwitchStatusChangedEvent.
 */
package com.ixriza.sdk.user.base.securitypwd;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.service.eventbus.SecurityPwdSwitchStatusChangedEvent;
import com.ixriza.sdk.service.eventbus.VerifySecurityPwdSuccessEvent;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.ui.CloseSecurityPwdByEmailDialog;
import com.ixriza.sdk.user.base.securitypwd.ui.CloseSecurityPwdDialog;
import com.ixriza.sdk.user.base.securitypwd.ui.ModifySecurityPwdDialog;
import com.ixriza.sdk.user.base.securitypwd.ui.SetSecurityPwdDialog;
import com.ixriza.sdk.user.base.securitypwd.ui.VerifySecurityPwdDialog;
import com.ixriza.sdk.user.base.util.PwdUtil;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Lazily created singleton. It is built on first getInstance call through the holder class, so its
 * preference store opens on that first call.
 */
public class SecurityPwdManager {

    /**
     * Name of the single preference file that holds both the switch flag and the verification
     * token.
     */
    private static final String prefName = "SdkSecurityPwd";
    /**
     * Preference key for the last known on/off state. It is written by fetch, set and both close
     * paths, and read by isSecurityPwdSwitchChecked.
     */
    private static String switchStatusKey = "SecurityPwdSwitchStatus";
    /**
     * Preference key for the sptoken returned by a successful verifySecurityPwd call.
     */
    private static String tokenKey = "SecurityPwdToken";

    private SharedPrefUtil sharedPref;

    /**
     * Callback for the deprecated server-side check. It is invoked only when the response parses;
     * a parse failure never calls it.
     */
    public interface OnNeedCheckSecurityPwdListener {
        void onResult(boolean needCheck);
    }

    private static class SingletonHolder {
        private static final SecurityPwdManager instance = new SecurityPwdManager();
    }

    private SecurityPwdManager() {
        // Needs IxriZaCore to already have an application context, because this runs when the
        // singleton is first touched.
        sharedPref = new SharedPrefUtil(IxriZaCore.getApplicationContext(), prefName);
    }

    /**
     * All request observers call back into this same instance, so the state they save is shared
     * with every caller.
     */
    public static SecurityPwdManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Syncs the stored switch with the server. There is no callback and no Activity, so callers
     * learn of a change only through SecurityPwdSwitchStatusChangedEvent.
     */
    public void fetchSecurityPwdStatusFromServer() {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                // The user id is read when the generator runs, not when this method is called.
                Map<String, Object> map = new HashMap<>();
                map.put("userid", AccountManager.getInstance().getUserId());

                return UserBaseApiServiceFactory.getSecurityPwdApiService().getUserSafePassStatus(SdkRequestBodyFactory.createRequestBody(map));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String result) {
                // The status field must be the exact string "enable" to store true. Any other
                // string stores false, and a missing field or bad JSON throws and leaves the
                // stored value untouched.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    saveSwitchStatus("enable".equals(jsonObject.getString("status")));
                } catch (Exception e) {
                    // Logging is wrapped in its own try block so that a failure while reporting
                    // the parse error cannot escape onSuccess.
                    try {
                        Map<String, String> map = new HashMap<>();
                        map.put("where", "SecurityPwdManager|fetchSecurityPwdStatusFromServer|onSuccess");
                        map.put("what", result);
                        map.put("exception", Log.getStackTraceString(e));
                        IxriZaLogger.logInfo("serverApiParseError", map);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns only the locally stored flag. It can lag the server until
     * fetchSecurityPwdStatusFromServer or a set/close call succeeds.
     */
    public boolean isSecurityPwdSwitchChecked() {
        return sharedPref.getBoolean(switchStatusKey);
    }

    /**
     * Single place that changes the switch. The preference is written before the event is posted,
     * so a subscriber that calls isSecurityPwdSwitchChecked reads the new value.
     */
    private void saveSwitchStatus(boolean isChecked) {
        sharedPref.putBoolean(switchStatusKey, isChecked);
        EventBus.getDefault().post(new SecurityPwdSwitchStatusChangedEvent());
    }

    public String getGameServerId() {
        return IxriZaCore.getGameServerId();
    }

    public String getGameVipLevel() {
        return IxriZaCore.getGamePlayerVipLevel();
    }

    /**
     * 判断当前用户、服务器、VIP等级是否支持防盗模式
     * <p>
     * 条件：
     * 1、用户已登录非游客账号，且passportid不为空；
     * 2、已绑定到通道；
     * 3、服务器配置中开启了防盗模式的支持；
     * 4、服务器配置中服务器列表存在、非空且不含空项；
     * 5、服务器配置中VIP列表存在、非空且不含空项；
     * 6、当前游戏的服务器ID与VIP等级都不为空，服务器列表包含"all"或当前服务器，
     * 且VIP列表包含"all"或当前VIP等级；
     *
     * @return 是否支持防盗模式
     */
    public boolean isSecurityPwdEnable() {
        // Every check below returns false at its first failure, so the later config and game
        // lookups are skipped for guest or logged-out users.
        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        if (accountInfo == null || accountInfo.isGuest()) {
            return false;
        }

        if (TextUtils.isEmpty(accountInfo.getPassportid())) {
            return false;
        }

        if (!accountInfo.hasBoundToChannel()) {
            return false;
        }

        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        if (serverConfig == null || !serverConfig.isSafePass()) {
            return false;
        }

        // A single empty entry in either list disables the feature entirely, rather than being
        // ignored.
        List<String> serverList = serverConfig.getSafePassServerList();

        if (serverList == null || serverList.size() == 0) {
            return false;
        } else {
            for (String server : serverList) {
                if (TextUtils.isEmpty(server)) {
                    return false;
                }
            }
        }

        List<String> vipList = serverConfig.getSafePassVipList();
        if (vipList == null || vipList.size() == 0) {
            return false;
        } else {
            for (String vip : vipList) {
                if (TextUtils.isEmpty(vip)) {
                    return false;
                }
            }
        }

        // Both game values come from IxriZaCore. Until the game has reported a server and VIP
        // level, the feature is treated as unsupported.
        String gameServerId = getGameServerId();
        String gameVipLevel = getGameVipLevel();

        if (TextUtils.isEmpty(gameServerId) || TextUtils.isEmpty(gameVipLevel)) {
            return false;
        }

        // The matching is an exact string comparison. For example, with serverList ["all"],
        // vipList ["3","5"] and VIP level "5", the result is true. With serverList ["s1"] and
        // server "s2", the result is false whatever the VIP list holds. A VIP of "05" does not
        // match "5".
        if (serverList.contains("all")) {
            if (vipList.contains("all")) {
                return true;
            } else {
                return vipList.contains(gameVipLevel);
            }
        } else {
            if (serverList.contains(gameServerId)) {
                if (vipList.contains("all")) {
                    return true;
                } else {
                    return vipList.contains(gameVipLevel);
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Turns the password on. After a successful response the switch is stored as true and the
     * success toast is shown before callback.onSuccess runs.
     */
    public void setSecurityPwd(final Activity activity, final String safepass, final UserApiActionCallback callback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> map = new HashMap<>();
                map.put("userid", AccountManager.getInstance().getUserId());
                // The password is passed through PwdUtil.encryptSDKPwd before it goes into the
                // body. The close, modify and verify paths do the same with their password fields.
                map.put("safepassword", PwdUtil.encryptSDKPwd(safepass));

                return UserBaseApiServiceFactory.getSecurityPwdApiService().setUserSafePass(SdkRequestBodyFactory.createRequestBody(map));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String result) {
                SecurityPwdManager.getInstance().saveSwitchStatus(true);
                ToastUtil.showToastShort(activity, R.string.sdk_set_security_pwd_success_message);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            // Shows the server's message, or a generic error string when the message is empty,
            // then returns false to the base observer. The same handler is repeated in every
            // Activity-bound request below.
            @Override
            protected boolean handleServerError(String errorCode, String message) {
                if (TextUtils.isEmpty(message)) {
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                } else {
                    ToastUtil.showToastShort(activity, message);
                }
                return false;
            }

            // The base observer's start and complete hooks run first, then the caller's callback.
            // callback.onComplete lets callers end a loading state whether or not the request
            // succeeded.
            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Turns the password off using the current password. On success the switch is stored as false,
     * which posts the switch-changed event.
     */
    public void closeSecurityPwd(final Activity activity, final String safepass, final UserApiActionCallback callback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> map = new HashMap<>();
                map.put("userid", AccountManager.getInstance().getUserId());
                map.put("safepassword", PwdUtil.encryptSDKPwd(safepass));

                return UserBaseApiServiceFactory.getSecurityPwdApiService().closeBySafePass(SdkRequestBodyFactory.createRequestBody(map));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String result) {
                SecurityPwdManager.getInstance().saveSwitchStatus(false);
                ToastUtil.showToastShort(activity, R.string.sdk_close_security_pwd_success_message);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            protected boolean handleServerError(String errorCode, String message) {
                if (TextUtils.isEmpty(message)) {
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                } else {
                    ToastUtil.showToastShort(activity, message);
                }
                return false;
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Asks the server to send an email code. No local state changes, and no success toast is
     * shown; the caller only gets callback.onSuccess.
     */
    public void getSecurityPwdEmailVC(final Activity activity, final UserApiActionCallback callback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> map = new HashMap<>();
                map.put("userid", AccountManager.getInstance().getUserId());

                return UserBaseApiServiceFactory.getSecurityPwdApiService().getEmailVc(SdkRequestBodyFactory.createRequestBody(map));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String result) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            protected boolean handleServerError(String errorCode, String message) {
                if (TextUtils.isEmpty(message)) {
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                } else {
                    ToastUtil.showToastShort(activity, message);
                }
                return false;
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Turns the password off using the email code from getSecurityPwdEmailVC instead of the
     * password. Unlike the password fields, the code is sent as given, with no PwdUtil call.
     */
    public void closeSecurityPwdByEmailVC(final Activity activity, final String emailVc, final UserApiActionCallback callback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> map = new HashMap<>();
                map.put("userid", AccountManager.getInstance().getUserId());
                map.put("emailvc", emailVc);
                return UserBaseApiServiceFactory.getSecurityPwdApiService().closeByEmailVc(SdkRequestBodyFactory.createRequestBody(map));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String result) {
                // The same state change and toast as closeSecurityPwd, so both close paths leave
                // the switch false.
                SecurityPwdManager.getInstance().saveSwitchStatus(false);
                ToastUtil.showToastShort(activity, R.string.sdk_close_security_pwd_success_message);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            protected boolean handleServerError(String errorCode, String message) {
                if (TextUtils.isEmpty(message)) {
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                } else {
                    ToastUtil.showToastShort(activity, message);
                }
                return false;
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Changes the password. It leaves the stored switch and token untouched, since the feature
     * stays on.
     */
    public void modifySecurityPwd(final Activity activity, final String oldPwd,final String newPwd, final UserApiActionCallback callback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> map = new HashMap<>();
                map.put("userid", AccountManager.getInstance().getUserId());
                map.put("oldpassword", PwdUtil.encryptSDKPwd(oldPwd));
                map.put("newpassword", PwdUtil.encryptSDKPwd(newPwd));
                return UserBaseApiServiceFactory.getSecurityPwdApiService().modifySafePassword(SdkRequestBodyFactory.createRequestBody(map));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String result) {
                ToastUtil.showToastShort(activity, R.string.sdk_modify_security_pwd_success_message);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            protected boolean handleServerError(String errorCode, String message) {
                if (TextUtils.isEmpty(message)) {
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                } else {
                    ToastUtil.showToastShort(activity, message);
                }
                return false;
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * 判断当前是否需要检测平台防盗密码
     *
     * @return 是否需要检测
     */
    public boolean isUserEnableSecurityPwd() {
        // The stored switch counts only when the account, config and game checks also pass. A true
        // switch on an unsupported server therefore yields false.
        return isSecurityPwdEnable() && isSecurityPwdSwitchChecked();
    }

    /**
     * 判断当前游戏是否需要检测平台防盗密码
     *
     * @param activity 上下文
     */
    @Deprecated
    public void isSecurityPwdNeedCheck(final Activity activity, final OnNeedCheckSecurityPwdListener listener) {
        // Has no doOnStart or doOnComplete override, so the listener gets no start or finish
        // signal, only a result on a successful parse.
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> map = new HashMap<>();
                map.put("userid", AccountManager.getInstance().getUserId());
                // Either value may be empty here. Unlike isSecurityPwdEnable, this path does not
                // check them before sending.
                map.put("serverid", getGameServerId());
                map.put("paylevel", getGameVipLevel());
                return UserBaseApiServiceFactory.getSecurityPwdApiService().isNeedSpCheck(SdkRequestBodyFactory.createRequestBody(map));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean needspcheck = jsonObject.getBoolean("needspcheck");
                    if (listener != null) {
                        listener.onResult(needspcheck);
                    }
                } catch (Exception e) {
                    try {
                        Map<String, String> map = new HashMap<>();
                        map.put("where", "SecurityPwdManager|isSecurityPwdNeedCheck|onSuccess");
                        map.put("what", result);
                        map.put("exception", Log.getStackTraceString(e));
                        IxriZaLogger.logInfo("serverApiParseError", map);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    // The toast appears on parse failure, but the listener is not called, so a
                    // caller waiting on onResult gets nothing.
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                }
            }

            @Override
            protected boolean handleServerError(String errorCode, String message) {
                if (TextUtils.isEmpty(message)) {
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                } else {
                    ToastUtil.showToastShort(activity, message);
                }
                return false;
            }
        });
    }

    /**
     * Returns the token saved by the last successful verifySecurityPwd. Nothing in this class
     * clears it.
     */
    public String getSecurityPwdToken() {
        return sharedPref.getString(tokenKey);
    }

    /**
     * Checks the password with the server and stores the returned sptoken for later reads through
     * getSecurityPwdToken.
     */
    public void verifySecurityPwd(final Activity activity, final String password, final UserApiActionCallback callback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> map = new HashMap<>();
                map.put("userid", AccountManager.getInstance().getUserId());
                map.put("safepassword", PwdUtil.encryptSDKPwd(password));
                return UserBaseApiServiceFactory.getSecurityPwdApiService().checkSafePassword(SdkRequestBodyFactory.createRequestBody(map));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A response without sptoken throws here. That skips the save, the event and
                    // callback.onSuccess, so the previous token stays stored.
                    String sptoken = jsonObject.getString("sptoken");
                    sharedPref.putString(tokenKey, sptoken);
                    // The token is saved before the event is posted and callback.onSuccess runs,
                    // so listeners that read getSecurityPwdToken get the new value.
                    EventBus.getDefault().post(new VerifySecurityPwdSuccessEvent());
                    if(callback != null){
                        callback.onSuccess();
                    }
                } catch (Exception e) {
                    try {
                        Map<String, String> map = new HashMap<>();
                        map.put("where", "SecurityPwdManager|verifySecurityPwd|onSuccess");
                        map.put("what", result);
                        map.put("exception", Log.getStackTraceString(e));
                        IxriZaLogger.logInfo("serverApiParseError", map);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    // On this failure path callback.onComplete still runs through doOnComplete,
                    // but callback.onSuccess does not.
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                }
            }

            @Override
            protected boolean handleServerError(String errorCode, String message) {
                if (TextUtils.isEmpty(message)) {
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                } else {
                    ToastUtil.showToastShort(activity, message);
                }
                return false;
            }
            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * The show*Dialog methods only create and show the matching dialog. Any request a dialog makes
     * is its own concern.
     */
    public void showSetSecurityPwdDialog(Activity activity) {
        SetSecurityPwdDialog.create(activity).show();
    }

    public void showVerifySecurityPwdDialog(Activity activity) {
        VerifySecurityPwdDialog.create(activity).show();
    }

    public void showCloseSecurityPwdDialog(Activity activity) {
        CloseSecurityPwdDialog.create(activity).show();
    }

    public void showCloseSecurityPwdByEmailDialog(Activity activity) {
        CloseSecurityPwdByEmailDialog.create(activity).show();
    }
    public void showModifySecurityPwdDialog(Activity activity) {
        ModifySecurityPwdDialog.create(activity).show();
    }
}
