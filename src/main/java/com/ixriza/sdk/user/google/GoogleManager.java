/*
 * Connects Google sign-in to the SDK account system. Each bind, register or login entry first
 * calls GoogleApi.signIn. The auth code that sign-in returns is then posted to the SDK user
 * service as an identifytype "gg" request through IxriZaHttp, and a UserAccountSubscriber handles
 * the reply. A process-wide singleton holds the client id, the bind and login listeners, and a
 * stored flag for refused Google authorization. The listeners are read only when a reply arrives.
 * Achievement, overlay and activity-result calls pass straight to the GoogleApi singleton.
 */
package com.ixriza.sdk.user.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.user.base.AbstractUserInstance;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserCallbackManager;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * UserGoogleModuleService registers the singleton with UserInstanceManager, and the user base then
 * calls back into it through onRemoteLoginSuccess.
 */
public class GoogleManager extends AbstractUserInstance {

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly constructed
     * manager to another thread.
     */
    private static volatile GoogleManager instance = null;

    private static final String PREF_NAME = "SdkGoogle";

    /**
     * Created once in the constructor from the application context, so it holds no Activity.
     */
    private SharedPrefUtil prefs;

    private String clientId;

    private OnGoogleBindListener bindListener;
    private OnGoogleLoginListener loginListener;

    private static String googleAuthRefusedKey = "GoogleAuthRefused";

    private GoogleManager() {
        prefs = new SharedPrefUtil(IxriZaCore.getApplicationContext(), PREF_NAME);
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both saw null from building two managers.
     */
    public static GoogleManager getInstance() {
        if (instance == null) {
            synchronized (GoogleManager.class) {
                if (instance == null) {
                    instance = new GoogleManager();
                }
            }
        }
        return instance;
    }

    /**
     * UserGoogleModuleService.initModule calls this with the configured client id, which is also
     * handed to GoogleApi as the server client id.
     */
    void setClientId(String clientId) {
        this.clientId = clientId;
        GoogleApi.getInstance().setServerClientId(clientId);
    }

    String getClientId() {
        return clientId;
    }

    public OnGoogleBindListener getOnGoogleBindListener() {
        return bindListener;
    }

    public void setOnGoogleBindListener(OnGoogleBindListener listener) {
        this.bindListener = listener;
    }

    public OnGoogleLoginListener getOnGoogleLoginListener() {
        return loginListener;
    }

    public void setOnGoogleLoginListener(OnGoogleLoginListener listener) {
        this.loginListener = listener;
    }

    /**
     * Stored under googleAuthRefusedKey in the SdkGoogle preferences.
     */
    public void saveGoogleAuthRefused(boolean refused) {
        prefs.putBoolean(googleAuthRefusedKey, refused);
    }

    public boolean getGoogleAuthRefused() {
        return prefs.getBoolean(googleAuthRefusedKey);
    }

    /**
     * All three arguments go unchanged to GoogleApi.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GoogleApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only GoogleApi's references are cleared; the bind and login listeners set here stay in
     * place.
     */
    public void release() {
        GoogleApi.getInstance().clearReferences();
    }

    @Override
    public void onRemoteLoginSuccess(AccountInfo accountInfo) {
        // A missing listener ends the call early, and a set listener is told only when GoogleApi
        // reports a bound Google account.
        if (loginListener == null) {
            return;
        }
        if (GoogleApi.getInstance().isGoogleAccountBound()) {
            loginListener.onLoginSuccess();
        }
    }

    public void unlockAchievement(String achievementID) {
        GoogleApi.getInstance().unlockAchievement3(achievementID);
    }

    public void incrementAchievement(String achievementID, int incrementalAmount) {
        GoogleApi.getInstance().incrementAchievement3(achievementID, incrementalAmount);
    }

    public boolean isLoginByGoogle() {
        return GoogleApi.getInstance().isGoogleAccountBound();
    }

    public void displayAchievement() {
        GoogleApi.getInstance().displayAchievements();
    }

    public void showVideoOverlay() {
        GoogleApi.getInstance().showVideoOverlay3();
    }

    /**
     * Logs the location and full stack trace as an info record named accountGoogleServerAuth. The
     * catch-all keeps a logging failure from escaping into the subscriber's failure handling.
     */
    private void reportAuthError(Throwable throwable) {
        try {
            Map<String, String> error = new HashMap<>();
            error.put("where", "GoogleManager|reportGoogleServerAuthError");
            error.put("exception", Log.getStackTraceString(throwable));
            IxriZaLogger.logInfo("accountGoogleServerAuth", error);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void bindWithGoogleGames(final Activity activity, final boolean displayProgressBar,
                                    final UserApiActionCallback callback) {
        // A null activity returns silently, so neither the callback nor any listener is invoked.
        if (activity == null) {
            return;
        }
        // Binding happens only from onLoginSuccess; if sign-in never reports success, no request
        // is sent.
        GoogleApi.getInstance().signIn(activity, new GoogleApi.OnAuthCallBack() {
            @Override
            public void onLoginSuccess(final String playerToken) {
                bindGoogleAccount(activity, playerToken, displayProgressBar, callback);
            }
        });
    }

    /**
     * Links the auth code to the account currently held by AccountManager, so a user must already
     * be logged in for userid to be meaningful.
     */
    void bindGoogleAccount(final Activity activity, final String ggAuthCode, final boolean displayProgressBar,
                           final UserApiActionCallback callback) {
        if (activity == null) {
            return;
        }

        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("identifytype", "gg");
                params.put("userid", AccountManager.getInstance().getUserId());
                params.put("ggauthcode", ggAuthCode);
                // sptoken is added only when the user has a security password enabled; server id
                // and pay level are always sent.
                if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                    params.put("sptoken", SecurityPwdManager.getInstance().getSecurityPwdToken());
                }
                params.put("serverid", SecurityPwdManager.getInstance().getGameServerId());
                params.put("paylevel", SecurityPwdManager.getInstance().getGameVipLevel());
                return UserBaseApiServiceFactory.getUserBaseApiService()
                        .bind(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new UserAccountSubscriber(displayProgressBar) {

            @Override
            protected void onParseAccountSuccess(AccountInfo accountInfo) {
                // On success the bind listener receives the current user info, then the login
                // listener fires, then UserCallbackManager is told the user was bound, in that
                // order.
                if (bindListener != null) {
                    bindListener.onBindSuccess(AccountManager.getInstance().getIxriZaUserInfo());
                }
                if (loginListener != null) {
                    loginListener.onLoginSuccess();
                }
                UserCallbackManager.getInstance().onUserBound(2);
            }

            @Override
            public void onFailed(Throwable e) {
                super.onFailed(e);
                reportAuthError(e);
                // Failures are always reported, but the bind listener hears of them only when
                // displayProgressBar is true. A bind started without the progress bar therefore
                // fails quietly.
                if (displayProgressBar && bindListener != null) {
                    bindListener.onBindFailed();
                }
            }

            @Override
            public void doOnStart() {
                super.doOnStart();
                // The caller's callback also gets start and complete only in the
                // displayProgressBar case.
                if (displayProgressBar && callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void doOnComplete() {
                super.doOnComplete();
                if (displayProgressBar && callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Creates a new account from the Google auth code, so unlike a bind no userid or security
     * parameters are sent.
     */
    public void registerWithGoogleGames(final Activity activity, final UserApiActionCallback callback) {
        if (activity == null) {
            return;
        }

        GoogleApi.getInstance().signIn(activity, new GoogleApi.OnAuthCallBack() {
            @Override
            public void onLoginSuccess(final String playerToken) {
                IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> params = new HashMap<>();
                        params.put("identifytype", "gg");
                        params.put("ggauthcode", playerToken);
                        return UserBaseApiServiceFactory.getUserBaseApiService()
                                .register(SdkRequestBodyFactory.createRequestBody(params));
                    }
                }, new UserAccountSubscriber() {

                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    protected void onParseAccountSuccess(AccountInfo accountInfo) {
                        // reportRegister runs before handleReloadGame; no listener is notified on
                        // a successful register.
                        reportRegister();
                        handleReloadGame();
                    }

                    @Override
                    protected void onFailed(Throwable e) {
                        super.onFailed(e);
                        reportAuthError(e);
                    }
                });
            }
        });
    }

    /**
     * Same sign-in step as binding, but the token is exchanged for a login instead of being
     * attached to the current user.
     */
    public void loginWithGoogleGames(final Activity activity, final UserApiActionCallback callback) {
        if (activity == null) {
            return;
        }

        GoogleApi.getInstance().signIn(activity, new GoogleApi.OnAuthCallBack() {
            @Override
            public void onLoginSuccess(final String playerToken) {
                loginGoogleAccount(activity, playerToken, callback);
            }
        });
    }

    /**
     * Sends only the identify type and auth code.
     */
    void loginGoogleAccount(final Activity activity,
                           final String ggAuthCode,
                           final UserApiActionCallback callback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("identifytype", "gg");
                params.put("ggauthcode", ggAuthCode);
                return UserBaseApiServiceFactory.getUserBaseApiService()
                        .login(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new UserAccountSubscriber() {

            @Override
            public void doOnStart() {
                super.doOnStart();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void doOnComplete() {
                super.doOnComplete();
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            protected void onParseAccountSuccess(AccountInfo accountInfo) {
                // Unlike register, a successful login shows a toast and notifies the login
                // listener before handleReloadGame; reportRegister is not called.
                ToastUtil.showToastShort(activity, R.string.sdk_logged_in_message);// 登录成功
                if (loginListener != null) {
                    loginListener.onLoginSuccess();
                }
                handleReloadGame();
            }

            @Override
            protected void onFailed(Throwable e) {
                // Failures are logged through reportAuthError; no listener is told.
                super.onFailed(e);
                reportAuthError(e);
            }
        });
    }

}
