/*
 * Drives the network login flows and their offline fallbacks. login tries an automatic login with
 * device identifiers unless a stored error flag sends the user to the third-party login screen;
 * loginWithChannel logs in with a channel code and user; sync and verifySessionId call the server
 * for a given user id. Each request runs through IxriZaHttp with a UserAccountSubscriber whose
 * overrides route results to the shared success path, to UserInstanceManager hooks and to the
 * game's OnUserCallbackListener. Blocking errors show a non-cancelable dialog whose OK button
 * calls handleGameReload. A flag in this class's own preferences file makes the register report
 * fire once.
 */
package com.ixriza.sdk.user.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.provider.EntryProvider;
import com.ixriza.sdk.core.provider.ReportProvider;
import com.ixriza.sdk.service.eventbus.UserLoginedEvent;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.ChannelInfo;
import com.ixriza.sdk.user.base.widget.TipDialog;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LoginManager {
    /**
     * Set after the first reported remote login so that reportRegister fires only once; reset
     * clears it.
     */
    public static final String SP_KEY_HAS_REGISTERED_GUEST_ACCOUNT = "HasRegisteredGuestAccount";
    public static final String SP_NAME = "SdkLoginInfo";
    private SharedPrefUtil sharedPrefUtil;

    private LoginManager() {
        sharedPrefUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(), SP_NAME);
    }

    private static class LoginManagerHolder {
        private static final LoginManager INSTANCE = new LoginManager();
    }

    public static LoginManager getInstance() {
        return LoginManagerHolder.INSTANCE;
    }

    public void login(final Activity activity) {
        // A null activity fails at once through the game callback, because the dialogs and the
        // device lookups need it.
        if (activity == null) {
            OnUserCallbackListener onUserCallbackListener = UserCallbackManager.getInstance().getOnUserCallbackListener();
            if (onUserCallbackListener != null) {
                onUserCallbackListener.onUserLoginFailed();
            }
        } else {
            try {
                // Hooks run before any request; an exception thrown synchronously in this block
                // reaches the catch below and is reported to the game as a login failure.
                UserInstanceManager.getInstance().onBeforeLogin();
                // When an earlier attempt set the error flag, automatic login is skipped and the
                // third-party login screen opens instead; updateAccount clears the flag.
                if (AccountManager.getInstance().getV3LoginBusinessError()) {
                    EntryProvider.openThirdPartyLoginActivity(false);
                } else {
                    // The stored account is read before the request so that the failure handlers
                    // can fall back to it.
                    final AccountInfo accountInfo = AccountManager.getInstance().getAccountFromSp();
                    IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
                        @Override
                        public Observable<SdkHttpResult> generateObservable() {
                            // Built when IxriZaHttp asks for the observable; the request carries
                            // IMEI, MAC address, serial number and Android id, but no stored
                            // session.
                            Context context = activity.getApplicationContext();
                            Map<String, Object> params = new HashMap<>();
                            params.put("imei", DeviceUtil.getImei(context));
                            params.put("mac", DeviceUtil.getMacAddress(context));
                            params.put("sn", DeviceUtil.getSerialNumber(context));
                            params.put("androidid", DeviceUtil.getAndroidId(context));
                            return UserBaseApiServiceFactory.getUserBaseApiService().autoLogin(SdkRequestBodyFactory.createRequestBody(params));
                        }
                    }, new UserAccountSubscriber(false) {
                        @Override
                        protected void onParseAccountSuccess(AccountInfo accountInfo) {
                            // Server-confirmed login, so it reports login and, the first time,
                            // register as well.
                            handleRemoteLoginSuccess(accountInfo, true);
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            // Offline fallback: a stored account with a non-empty session id
                            // becomes current through setLoginedAccount with no login report, so
                            // the game still gets onUserLoginSuccess.
                            if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getSessionId())) {
                                AccountManager.getInstance().setLoginedAccount(accountInfo);
                                handleRemoteLoginSuccess(accountInfo, false);
                            } else {
                                // Without a usable stored session the error flag is set, so the
                                // next login opens the third-party screen; the dialog can only be
                                // closed with OK, which reloads the game.
                                AccountManager.getInstance().saveV3LoginBusinessError(true);
                                new TipDialog.Builder(activity)
                                        .setMessage(IxriZaCore.getApplicationContext().getString(R.string.sdk_hint_login_failed))
                                        .setPositiveButton(R.string.sdk_ok_button, new TipDialog.OnPositiveButtonClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                AppUtil.closeInputMethod(activity.getWindow().getDecorView());
                                                handleGameReload();
                                            }
                                        })
                                        .setCancelable(false)
                                        .show();
                                // On this path only the instance hook hears of the failure
                                // directly; the game learns of it through onUserReload after OK,
                                // if a callback listener is set.
                                UserInstanceManager.getInstance().onRemoteLoginFailed();
                            }
                        }

                        @Override
                        protected boolean handleServerError(String errorCode, String errorMessage) {
                            // These two codes return false and are left to UserAccountSubscriber;
                            // every other server code is handled below and returns true.
                            if (TextUtils.equals(errorCode, "UNKNOW_ERROR") || TextUtils.equals(errorCode, "LocalError")) {
                                return false;
                            } else {
                                // Any other server error sets the error flag, marks the stored
                                // account as not auto-loginable and saves it again, so later
                                // logins go to the third-party screen.
                                AccountManager.getInstance().saveV3LoginBusinessError(true);
                                if (accountInfo != null) {
                                    accountInfo.setCanAutoLogin(false);
                                    AccountManager.getInstance().saveAccountToSp(accountInfo);
                                    handleRemoteVerifySessionIdFailed(accountInfo.getName());
                                }
                                // An empty server message is replaced by the localized
                                // login-failed text.
                                new TipDialog.Builder(activity)
                                        .setMessage(TextUtils.isEmpty(errorMessage) ?
                                                IxriZaCore.getApplicationContext().getString(R.string.sdk_hint_login_failed) : errorMessage)
                                        .setPositiveButton(R.string.sdk_ok_button, new TipDialog.OnPositiveButtonClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                AppUtil.closeInputMethod(activity.getWindow().getDecorView());
                                                handleGameReload();
                                            }
                                        })
                                        .setCancelable(false)
                                        .show();
                                return true;
                            }
                        }

                        @Override
                        protected boolean handleNetworkUnavailableError(Throwable e) {
                            // Returning false leaves network-unavailable errors to
                            // UserAccountSubscriber's own handling.
                            return false;
                        }
                    });
                }
            } catch (Throwable e) {
                // Any throwable, errors included, is logged and turned into a login failure for
                // the game.
                IxriZaLogger.logError(e);
                OnUserCallbackListener onUserCallbackListener = UserCallbackManager.getInstance().getOnUserCallbackListener();
                if (onUserCallbackListener != null) {
                    onUserCallbackListener.onUserLoginFailed();
                }
            }
        }
    }

    /**
     * Within this class, isReportLogin is true for server-confirmed logins and false for the two
     * offline fallbacks, which therefore report nothing.
     */
    private void handleRemoteLoginSuccess(AccountInfo accountInfo, boolean isReportLogin) {
        if (isReportLogin) {
            ReportProvider.reportLogin();
            // The first reported login with the flag unset also reports register and sets the
            // flag; later logins report login only, until reset clears the flag.
            if (!sharedPrefUtil.getBoolean(SP_KEY_HAS_REGISTERED_GUEST_ACCOUNT)) {
                ReportProvider.reportRegister();
                sharedPrefUtil.putBoolean(SP_KEY_HAS_REGISTERED_GUEST_ACCOUNT, true);
            }
        }
        // Order: the EventBus event with user id and session id, then the instance hook, then the
        // game callback. The user info it receives is read from AccountManager after the hook has
        // run.
        EventBus.getDefault().post(new UserLoginedEvent(accountInfo.getUserId(), accountInfo.getSessionId()));
        UserInstanceManager.getInstance().onRemoteLoginSuccess(accountInfo);
        OnUserCallbackListener onUserCallbackListener = UserCallbackManager.getInstance().getOnUserCallbackListener();
        if (onUserCallbackListener != null) {
            onUserCallbackListener.onUserLoginSuccess(AccountManager.getInstance().getIxriZaUserInfo());
        }
    }

    private void handleRemoteVerifySessionIdFailed(String oldSessionId) {
        UserInstanceManager.getInstance().onRemoteVerifySessionIdFailed(oldSessionId);
    }

    public void handleGameReload() {
        // Does nothing when no game callback is set; otherwise it releases the core and clears
        // game user info before asking the game to reload.
        OnUserCallbackListener onUserCallbackListener = UserCallbackManager.getInstance().getOnUserCallbackListener();
        if (onUserCallbackListener != null) {
            IxriZaCore.release();
            IxriZaCore.clearGameUserInfo();
            onUserCallbackListener.onUserReload();
        }
    }

    public void loginWithChannel(final Activity activity, final String channelCode, final String channelUser) {
        // A missing activity, channel code or channel user fails at once through the game
        // callback.
        if (activity != null && !TextUtils.isEmpty(channelCode) && !TextUtils.isEmpty(channelUser)) {
            try {
                UserInstanceManager.getInstance().onBeforeLogin();
                IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Context context = activity.getApplicationContext();
                        Map<String, Object> params = new HashMap<>();
                        params.put("channelcode", channelCode);
                        params.put("channeluser", channelUser);
                        params.put("imei", DeviceUtil.getImei(context));
                        params.put("mac", DeviceUtil.getMacAddress(context));
                        params.put("sn", DeviceUtil.getSerialNumber(context));
                        return UserBaseApiServiceFactory.getUserBaseApiService().loginWithChannel(SdkRequestBodyFactory.createRequestBody(params));
                    }
                }, new UserAccountSubscriber(false) {
                    @Override
                    protected void onParseAccountSuccess(AccountInfo accountInfo) {
                        // Records the channel-to-user mapping before the shared success path, so a
                        // later offline fallback can match it.
                        AccountManager.getInstance().saveChannelInfo(accountInfo.getUserId(), channelCode, channelUser);
                        handleRemoteLoginSuccess(accountInfo, true);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // Offline fallback, accepted only when the stored channel record has the
                        // same code and user as this call and its non-empty user id equals the
                        // stored account's; the stored account then becomes current with no login
                        // report.
                        ChannelInfo loginedChannelInfo = AccountManager.getInstance().getChannelInfoFromSp();
                        AccountInfo loginedAccount = AccountManager.getInstance().getAccountFromSp();
                        if (loginedChannelInfo != null && loginedAccount != null) {
                            String oldChannelCode = loginedChannelInfo.getChannelCode();
                            String oldChannelUser = loginedChannelInfo.getChannelUser();
                            if (channelCode.equals(oldChannelCode) && channelUser.equals(oldChannelUser)) {
                                String userId = loginedChannelInfo.getUserId();
                                if (!TextUtils.isEmpty(userId) && userId.equals(loginedAccount.getUserId())) {
                                    AccountManager.getInstance().setLoginedAccount(loginedAccount);
                                    handleRemoteLoginSuccess(loginedAccount, false);
                                    return;
                                }
                            }
                        }
                        // A missing record or any mismatch ends as a failure for both the instance
                        // hook and the game.
                        UserInstanceManager.getInstance().onRemoteLoginFailed();
                        OnUserCallbackListener onUserCallbackListener = UserCallbackManager.getInstance().getOnUserCallbackListener();
                        if (onUserCallbackListener != null) {
                            onUserCallbackListener.onUserLoginFailed();
                        }
                    }

                    @Override
                    protected boolean handleServerError(String errorCode, String errorMessage) {
                        // Every server error code counts as a login failure here, with no dialog
                        // and no fallback, and returning true marks it handled.
                        UserInstanceManager.getInstance().onRemoteLoginFailed();
                        OnUserCallbackListener onUserCallbackListener = UserCallbackManager.getInstance().getOnUserCallbackListener();
                        if (onUserCallbackListener != null) {
                            onUserCallbackListener.onUserLoginFailed();
                        }
                        return true;
                    }

                    @Override
                    protected boolean handleNetworkUnavailableError(Throwable e) {
                        return false;
                    }
                });
            } catch (Throwable e) {
                IxriZaLogger.logError(e);
                OnUserCallbackListener onUserCallbackListener = UserCallbackManager.getInstance().getOnUserCallbackListener();
                if (onUserCallbackListener != null) {
                    onUserCallbackListener.onUserLoginFailed();
                }
            }
        } else {
            OnUserCallbackListener onUserCallbackListener = UserCallbackManager.getInstance().getOnUserCallbackListener();
            if (onUserCallbackListener != null) {
                onUserCallbackListener.onUserLoginFailed();
            }
        }
    }

    /**
     * Changes no account state here; it only relays start, completion, failure and success to the
     * optional callback.
     */
    public void sync(final String userId, final UserApiActionCallback userApiActionCallback) {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("userid", userId);
                return UserBaseApiServiceFactory.getUserBaseApiService().sync(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new UserAccountSubscriber(false) {
            @Override
            protected AccountInfo onGetServerReturnedAccount(String resultJsonString) {
                AccountInfo accountInfo = AccountInfo.parseAccountInfo(resultJsonString);
                // A parsed account with an empty user id is turned into null, and a null parse
                // stays null.
                return accountInfo != null && TextUtils.isEmpty(accountInfo.getUserId()) ? null : accountInfo;
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onComplete();
                }
            }

            @Override
            protected void onFailed(Throwable e) {
                // The base failure handling runs first, then the callback's onFailed.
                super.onFailed(e);
                if (userApiActionCallback != null) {
                    userApiActionCallback.onFailed();
                }
            }

            @Override
            protected void onParseAccountSuccess(AccountInfo accountInfo) {
                if (userApiActionCallback != null) {
                    userApiActionCallback.onSuccess();
                }
            }
        });
    }

    public void verifySessionId(final Activity activity,
                                final String oldSessionId,
                                final String userId,
                                final String sessionId,
                                final boolean isLoading,
                                final boolean isReportLogin,
                                final UserApiActionCallback userApiActionCallback) {
        // An empty session id only logs a debug message; no request is sent and the callback is
        // never called.
        if (TextUtils.isEmpty(sessionId)) {
            LogUtil.d("SessionId不能为空！");
        } else {
            IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
                @Override
                public Observable<SdkHttpResult> generateObservable() {
                    Map<String, Object> params = new HashMap<>();
                    params.put("userid", userId);
                    // The session id goes into the request body through
                    // createRequestBodyWithSessionId, not through the params map.
                    return UserBaseApiServiceFactory.getUserBaseApiService().getInfo(UserBaseApiServiceFactory.createRequestBodyWithSessionId(params, sessionId));
                }
            }, new UserAccountSubscriber(isLoading) {
                @Override
                protected AccountInfo onGetServerReturnedAccount(String resultJsonString) {
                    AccountInfo accountInfo = AccountInfo.parseAccountInfo(resultJsonString);
                    if (accountInfo != null) {
                        // The verified session id is set on the parsed account, so the hook
                        // receives it along with the returned fields.
                        accountInfo.setSessionId(sessionId);
                    }
                    return accountInfo;
                }

                @Override
                protected void onParseAccountSuccess(AccountInfo accountInfo) {
                    // Unlike handleRemoteLoginSuccess, success here posts no EventBus event, makes
                    // no register report and does not call the game's login callback; it reports
                    // login only when asked to.
                    if (isReportLogin) {
                        ReportProvider.reportLogin();
                    }
                    if (userApiActionCallback != null) {
                        userApiActionCallback.onSuccess();
                    }
                    UserInstanceManager.getInstance().onRemoteLoginSuccess(accountInfo);
                }

                @Override
                protected void doOnStart() {
                    super.doOnStart();
                    if (userApiActionCallback != null) {
                        userApiActionCallback.onStart();
                    }
                }

                @Override
                protected void doOnComplete() {
                    super.doOnComplete();
                    if (userApiActionCallback != null) {
                        userApiActionCallback.onComplete();
                    }
                }

                @Override
                public void onFailed(Throwable e) {
                    super.onFailed(e);
                    if (userApiActionCallback != null) {
                        userApiActionCallback.onFailed();
                    }
                    UserInstanceManager.getInstance().onRemoteLoginFailed();
                }

                @Override
                public boolean handleServerError(String errorCode, String errorMessage) {
                    // The callback's onFailed runs for every server error, before the code is
                    // checked.
                    if (userApiActionCallback != null) {
                        userApiActionCallback.onFailed();
                    }
                    // For these three codes, a current account with the same user id loses
                    // auto-login and is saved again, the instance hook is told the old session
                    // failed, and unless a toast is showing, a blocking dialog offers a reload.
                    if ("INVALID_AUTHFAIL".equals(errorCode)
                            || "BUSINESS_LOGIN_EXPIRED".equals(errorCode)
                            || "BUSINESS_SESSION_ERROR".equals(errorCode)) {
                        AccountInfo loginedAccount = AccountManager.getInstance().getLoginedAccount();
                        // The change is written with saveAccountToSp; the in-memory account is not
                        // replaced here.
                        if (loginedAccount != null && loginedAccount.getUserId().equals(userId)) {
                            loginedAccount.setCanAutoLogin(false);
                            AccountManager.getInstance().saveAccountToSp(loginedAccount);
                        }
                        handleRemoteVerifySessionIdFailed(oldSessionId);
                        if (!isShowToast()) {
                            new TipDialog.Builder(activity)
                                    .setMessage(TextUtils.isEmpty(errorMessage) ?
                                            IxriZaCore.getApplication().getString(R.string.sdk_session_expired_tooltip) : errorMessage)
                                    .setPositiveButton(R.string.sdk_ok_button, new TipDialog.OnPositiveButtonClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AppUtil.closeInputMethod(activity.getWindow().getDecorView());
                                            handleGameReload();
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }
                    }
                    // Returns false for every code, including the three handled above.
                    return false;
                }
            });
        }
    }

    public void reset() {
        // Clears the register-once flag, so the next reported login also reports register.
        sharedPrefUtil.putBoolean(SP_KEY_HAS_REGISTERED_GUEST_ACCOUNT, false);
    }
}
