/*
 * Runs the SDK's email account flows: checking an address, binding, logging in, registering,
 * sending verification codes, resetting and changing passwords, and verifying the address. Each
 * flow is one IxriZaHttp.execute call. A generator builds a parameter map and calls either the
 * email service or the shared user base service. An observer passes start, success and completion
 * on to the caller's callback. Logins and registrations save an auto-login entry in the
 * preferences store named by prefName, keyed by email, and record the account in UserListStore.
 * The show methods open email screens through ARouter routes or build the password and verify
 * dialogs directly.
 */
package com.ixriza.sdk.user.email;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.user.base.AbstractUserInstance;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.OnUserCallbackListener;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserCallbackManager;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.util.PwdUtil;
import com.ixriza.sdk.user.base.widget.TipDialog;
import com.ixriza.sdk.user.email.dialog.ModifyEmailPwdDialog;
import com.ixriza.sdk.user.email.dialog.VerifyEmailDialog;
import com.ixriza.sdk.user.email.emaillist.UserListStore;
import com.ixriza.sdk.user.email.http.CheckEmailSubscriber;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class EmailManager extends AbstractUserInstance {

    /**
     * Name of the preferences store that holds both the per-email session entries and the email
     * list; a different name would not find values saved under this one.
     */
    private static final String prefName = "SdkEmail";
    /**
     * Key for the email list string; it sits in the same store whose other keys are email
     * addresses.
     */
    private static final String userListKey = "UserList";
    private SharedPrefUtil prefUtil;

    /**
     * Operation type strings; sendVerifyCodeToEmailV5 sends whatever type it is given as the
     * opttype field.
     */
    public static final String CODE_TYPE_BIND = "passport_bind";
    public static final String CODE_TYPE_RESET = "reset_pwd";

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile EmailManager instance;
    private static final Object lock = new Object();

    /**
     * Needs IxriZaCore's application context to exist already, so getInstance must not run before
     * the core is set up.
     */
    private EmailManager() {
        prefUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(), prefName);
    }

    /**
     * Double-checked locking: the outer check avoids taking the lock once the instance exists, and
     * the inner check stops two threads that both saw null from each building one.
     */
    public static EmailManager getInstance() {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new EmailManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onRemoteVerifySessionIdFailed(String name) {
        // Drops the saved entry so getEmailAutoLoginSession no longer returns the session the
        // server rejected.
        removeEmailAutoLoginSession(name);
    }

    //根据邮箱获取autologin_session
    public String getEmailAutoLoginSession(String email) {
        // Null or empty email returns null without reading the store.
        if (TextUtils.isEmpty(email)) {
            return null;
        }
        // Returns the combined string written by saveEmailAutoLoginSession, not the bare session
        // id.
        return prefUtil.getString(email);
    }

    /**
     * Stored value is userId + "IxriZa" + sessionId, e.g. user "123" with session "abc" gives
     * "123OneMTabc", keyed by the account name (the email). Readers must split on the same
     * separator.
     */
    public void saveEmailAutoLoginSession(AccountInfo account) {
        // A null account is ignored and nothing is written.
        if (null == account) {
            return;
        }
        // The account name is the key, so it must match the email that the get and remove methods
        // are later called with.
        String email = account.getName();
        String userId = account.getUserId();
        String sessionId = account.getSessionId();
        prefUtil.putString(email, userId + "IxriZa" + sessionId);
    }

    /**
     * Null or empty email is ignored, so nothing is removed.
     */
    public void removeEmailAutoLoginSession(String email) {
        if (TextUtils.isEmpty(email)) {
            return;
        }
        prefUtil.remove(email);
    }

    /**
     * Returns the string stored by saveEmailList unchanged; its format is up to the caller that
     * saved it.
     */
    public String getEmailListInfo() {
        return prefUtil.getString(userListKey);
    }


    public void saveEmailList(String emailList) {
        prefUtil.putString(userListKey, emailList);
    }

    /**
     * Asks the email service about the address; on a parsed account the callback gets three flags
     * from AccountInfo: isPassportcreated, isProjectExisted and isValidflag. This observer does
     * not pass failures to the callback, so a failed call gives the caller only onStart and, if
     * the base class runs it, onComplete.
     */
    public void checkEmail(final Activity activity, final String email, final CheckEmailCallback callback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                // The map becomes the JSON-style request body through SdkRequestBodyFactory; only
                // the email is sent.
                Map<String, Object> params = new HashMap<>();
                params.put("email", email);
                return EmailApiServiceFactory.getEmailApiService().checkEmail(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new CheckEmailSubscriber() {
            @Override
            protected void onParseAccountSuccess(AccountInfo userAccount) {
                if (null != callback) {
                    callback.onSuccess(userAccount.isPassportcreated(), userAccount.isProjectExisted(), userAccount.isValidflag());
                }
            }

            @Override
            protected void doOnStart() {
                // Base handling runs before the caller hears of the start; every observer in this
                // class keeps this order.
                super.doOnStart();
                if (null != callback) {
                    callback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (null != callback) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Binds an email and password to the currently logged-in user id through the user base bind
     * endpoint. On success the account is recorded in UserListStore and the binding is announced,
     * but no auto-login session is saved, unlike login and register. Failures are not passed to
     * the callback.
     */
    public void bindWithEmail(final Activity activity, final String email, final String password, final String vc, final UserApiActionCallback callback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("identifytype", "email");
                // Read inside generateObservable, so the user id is the one current when the
                // request is generated, not when bindWithEmail was called.
                params.put("userid", AccountManager.getInstance().getUserId());
                params.put("name", email);
                // Only the PwdUtil.encryptSDKPwd form of the password goes into the map.
                params.put("password", PwdUtil.encryptSDKPwd(password));
                // A null or empty code leaves the emailvc field out of the request entirely.
                if (!TextUtils.isEmpty(vc)) {
                    params.put("emailvc", vc);
                }
                // The sptoken field is added only when the user has a security password enabled,
                // while serverid and paylevel are sent on every bind.
                if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                    params.put("sptoken", SecurityPwdManager.getInstance().getSecurityPwdToken());
                }
                params.put("serverid", SecurityPwdManager.getInstance().getGameServerId());
                params.put("paylevel", SecurityPwdManager.getInstance().getGameVipLevel());
                return UserBaseApiServiceFactory.getUserBaseApiService().bind(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new UserAccountSubscriber() {
            @Override
            protected void onParseAccountSuccess(AccountInfo userAccount) {
                UserListStore.recordLogin(userAccount.getName(), userAccount.getUserId());
                if (null != callback) {
                    callback.onSuccess();
                }
                // Global listeners hear of the bind only after the caller's own callback has run.
                UserCallbackManager.getInstance().onUserBound(0);
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (null != callback) {
                    callback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (null != callback) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Logs in with email and encrypted password. On success the steps run in a set order: report
     * the login, save the auto-login entry, record the account, show a toast, notify the caller,
     * then reload the game.
     */
    public void loginWithEmail(final Activity activity, final String email, final String password, final UserApiActionCallback callback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("name", email);
                params.put("password", PwdUtil.encryptSDKPwd(password));
                params.put("identifytype", "email");
                return UserBaseApiServiceFactory.getUserBaseApiService().login(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new UserAccountSubscriber() {
            @Override
            protected void onParseAccountSuccess(AccountInfo userAccount) {
                // reportLogin and handleReloadGame are inherited from AbstractUserInstance.
                reportLogin();
                // The entry is saved before callback.onSuccess, so a callback that reads
                // getEmailAutoLoginSession already sees the new session.
                saveEmailAutoLoginSession(userAccount);
                UserListStore.recordLogin(userAccount.getName(), userAccount.getUserId());
                ToastUtil.showToastShort(activity, R.string.sdk_logged_in_message);
                if (null != callback) {
                    callback.onSuccess();
                }
                // Runs last, after the caller has been told of success.
                handleReloadGame();
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (null != callback) {
                    callback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (null != callback) {
                    callback.onComplete();
                }
            }

            @Override
            protected void onFailed(Throwable error) {
                // Login is the only flow here that forwards failures, calling callback.onFailed
                // after the base handling.
                super.onFailed(error);
                if (null != callback) {
                    callback.onFailed();
                }
            }
        });
    }


    /**
     * Registers a new email account; it follows the same success sequence as loginWithEmail, with
     * reportRegister and a registration toast. An empty code omits emailvc, and failures are not
     * forwarded to the callback.
     */
    public void registerWithEmail(final Activity activity, final String email, final String password, final String vc, final UserApiActionCallback callback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("name", email);
                params.put("password", PwdUtil.encryptSDKPwd(password));
                params.put("identifytype", "email");
                if (!TextUtils.isEmpty(vc)) {
                    params.put("emailvc", vc);
                }
                return UserBaseApiServiceFactory.getUserBaseApiService().register(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new UserAccountSubscriber() {
            @Override
            protected void onParseAccountSuccess(AccountInfo userAccount) {
                reportRegister();
                saveEmailAutoLoginSession(userAccount);
                UserListStore.recordLogin(userAccount.getName(), userAccount.getUserId());
                ToastUtil.showToastShort(activity, R.string.sdk_registration_completed_message);
                if (null != callback) {
                    callback.onSuccess();
                }
                handleReloadGame();
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (null != callback) {
                    callback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (null != callback) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Asks the server to send a verification code, identifying the address by identifyid and the
     * purpose by opttype.
     */
    public void sendVerifyCodeToEmailV5(final Activity activity, final String email, final String type, final UserApiActionCallback callback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("identifyid", email);
                params.put("opttype", type);
                return UserBaseApiServiceFactory.getUserBaseApiService().getEmailVc(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new SdkHttpResultObserver() {
            @Override
            protected void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (null != callback) {
                    callback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (null != callback) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Resets the password with the emailed code. The response may carry a new session for the
     * account, so the logged-in account is refreshed when it is the same user.
     */
    public void resetEmailPassword(final Activity activity, final String email, final String vc, final String password, final UserApiActionCallback callback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("email", email);
                params.put("emailvc", vc);
                params.put("password", PwdUtil.encryptSDKPwd(password));
                return EmailApiServiceFactory.getEmailApiService().resetPassword(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new SdkHttpResultObserver() {
            @Override
            protected void onSuccess(String result) {
                // A null parse result skips only the session update; the toast, entry removal,
                // callback and login check still run.
                AccountInfo account = AccountInfo.parseAccountInfo(result);
                //如果是正在登录的账号,则重置对应的sessionId
                if (null != account) {
                    AccountInfo loginedInAccount = AccountManager.getInstance().getLoginedAccount();
                    if (null != loginedInAccount) {
                        // The new session id is applied only when the reset account matches the
                        // logged-in one by user id and the server returned a non-empty session id;
                        // otherwise the current login is left alone.
                        if (TextUtils.equals(loginedInAccount.getUserId(), account.getUserId()) && !TextUtils.isEmpty(account.getSessionId())) {
                            loginedInAccount.setSessionId(account.getSessionId());
                            AccountManager.getInstance().updateAccount(loginedInAccount);
                        }
                    }
                }

                ToastUtil.showToastShort(activity, R.string.sdk_password_reset_successfully_message);
                // Removes the saved auto-login entry for this email even when the logged-in
                // account was just updated, because that entry still holds the session stored
                // before the reset.
                removeEmailAutoLoginSession(email);
                if (null != callback) {
                    callback.onSuccess();
                }

                // Checked after the callback, so a caller that logged someone in meanwhile
                // prevents the login entry screen from opening.
                if (null == AccountManager.getInstance().getLoginedAccount()) {
                    showLoginEmailDialog(activity, false);
                }
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (null != callback) {
                    callback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (null != callback) {
                    callback.onComplete();
                }
            }
        });
    }


    /**
     * Changes the password of the current user id, sending both old and new passwords in encrypted
     * form.
     */
    public void modifyEmailPassword(final Activity activity, final String oldPassword, final String newPassword, final UserApiActionCallback callback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("userid", AccountManager.getInstance().getUserId());
                params.put("oldpassword", PwdUtil.encryptSDKPwd(oldPassword));
                params.put("password", PwdUtil.encryptSDKPwd(newPassword));
                return EmailApiServiceFactory.getEmailApiService().modifyPassword(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new UserAccountSubscriber() {
            @Override
            protected void onParseAccountSuccess(AccountInfo userAccount) {
                // Rewrites the entry only if one already exists for the account name. For example,
                // an email with no saved entry reads back empty, the save is skipped, and so an
                // account that never stored an auto-login entry is not given one.
                if (!TextUtils.isEmpty(getEmailAutoLoginSession(userAccount.getName()))) {
                    saveEmailAutoLoginSession(userAccount);
                }
                ToastUtil.showToastShort(activity, R.string.sdk_password_changed_successfully_message);
                if (null != callback) {
                    callback.onSuccess();
                }

                // The global listener is optional and is told of the change only after the
                // caller's callback.
                OnUserCallbackListener listener = UserCallbackManager.getInstance().getOnUserCallbackListener();
                if (null != listener) {
                    listener.onUserInfoChanged(1, AccountManager.getInstance().getIxriZaUserInfo());
                }
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (null != callback) {
                    callback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (null != callback) {
                    callback.onComplete();
                }
            }
        });
    }


    /**
     * Asks the server to send a confirmation link for the address, using the current user id and
     * the game language. The security-password token is added only when enabled, while the server
     * id and VIP level are sent on every call.
     */
    public void verifyEmail(final Activity activity, final String email, final UserApiActionCallback callback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("userid", AccountManager.getInstance().getUserId());
                params.put("email", email);
                params.put("language", IxriZaCore.getGameLanguageStr());
                if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                    params.put("sptoken", SecurityPwdManager.getInstance().getSecurityPwdToken());
                }
                params.put("serverid", SecurityPwdManager.getInstance().getGameServerId());
                params.put("paylevel", SecurityPwdManager.getInstance().getGameVipLevel());

                return EmailApiServiceFactory.getEmailApiService().verify(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new SdkHttpResultObserver() {
            @Override
            protected void onSuccess(String result) {
                if (null != callback) {
                    callback.onSuccess();
                }
                // The tip dialog appears after callback.onSuccess, with a single OK button that
                // has no click listener attached.
                new TipDialog.Builder(activity)
                        .setMessage(R.string.sdk_email_confirmation_link_sent_tooltip)
                        .setPositiveButton(R.string.sdk_ok_button, null)
                        .show();
            }

            @Override
            protected boolean handleServerError(String errorCode, String msg) {
                // Comparing on the constant means a null errorCode simply does not match.
                if ("BUSINESS_EMAIL_BINDED".equals(errorCode)) {
                    AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
                    // With no logged-in account, empty strings are passed to verifySessionId for
                    // name, user id and session id.
                    String email = accountInfo == null ? "" : accountInfo.getName();
                    String userId = accountInfo == null ? "" : accountInfo.getUserId();
                    String sessionId = accountInfo == null ? "" : accountInfo.getSessionId();
                    LoginManager.getInstance().verifySessionId(activity, email, userId, sessionId, false, false, null);
                }
                // Returns false for every error code, including after the session check for an
                // already-bound email.
                return false;
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (null != callback) {
                    callback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (null != callback) {
                    callback.onComplete();
                }
            }
        });
    }


    /**
     * Every entry dialog uses the same route and differs only by the "type" extra (1 new game, 2
     * bind, 3 login, 4 switch), started from the given activity. canGuestLogin is not passed on.
     */
    public void showLoginEmailDialog(Activity activity, final boolean canGuestLogin) {
        ARouter.getInstance().build("/omt_sdk_account_email/email/entry")
                .withInt("type", 3)
                .navigation(activity);
    }

    public void showBindEmailDialog(Activity activity) {
        ARouter.getInstance().build("/omt_sdk_account_email/email/entry")
                .withInt("type", 2)
                .navigation(activity);
    }

    public void showStartNewGameDialog(Activity activity) {
        ARouter.getInstance().build("/omt_sdk_account_email/email/entry")
                .withInt("type", 1)
                .navigation(activity);
    }

    public void showSwitchEmailDialog(Activity activity) {
        ARouter.getInstance().build("/omt_sdk_account_email/email/entry")
                .withInt("type", 4)
                .navigation(activity);
    }

    public void showResetPwdDialog(Activity activity, String email) {
        // Uses the separate reset_pwd route and passes the email as a string extra, which may be
        // null.
        ARouter.getInstance().build("/omt_sdk_account_email/email/reset_pwd")
                .withString("email", email)
                .navigation(activity);
    }

    public void showModifyEmailPwdDialog(Activity activity) {
        // Builds and shows the dialog directly from the activity instead of going through an
        // ARouter route.
        ModifyEmailPwdDialog.create(activity).show();
    }

    public void showVerifyEmailDialog(Activity activity){
        // Built and shown directly, the same way as the modify password dialog.
        VerifyEmailDialog.create(activity).show();
    }

}
