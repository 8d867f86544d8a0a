/*
 * Public entry point for Facebook account actions, registered as a user instance by the module
 * service. Binding, registering and logging in each run FacebookApi.login first to get a Facebook
 * access token. The token is then sent with identifytype "fb" to the matching account endpoint
 * through IxriZaHttp, and a UserAccountSubscriber handles the result. The caller's callback hears
 * only when the server request starts and completes. Success goes to UserCallbackManager or to the
 * base class reload handling, and failures are logged as auth errors. Facebook cancel and error
 * outcomes are not overridden in these listeners.
 */
package com.ixriza.sdk.user.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.user.base.AbstractUserInstance;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserCallbackManager;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class FacebookManager extends AbstractUserInstance {
    private static volatile FacebookManager instance;
    /**
     * Lock for the double-checked singleton. instance is volatile, so other threads see a fully
     * built object.
     */
    private static final Object lock = new Object();

    private FacebookManager() {
    }

    public static FacebookManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FacebookManager();
                }
            }
        }
        return instance;
    }

    /**
     * Logs the failure as an info event with its stack trace. An exception thrown while logging is
     * printed and swallowed, so it cannot replace the original failure.
     */
    private void reportAuthError(Throwable t) {
        try {
            Map<String, String> infos = new HashMap<>();
            infos.put("where", "FacebookManager|reportFacebookServerAuthError");
            infos.put("exception", Log.getStackTraceString(t));
            IxriZaLogger.logInfo("accountFacebookServerAuth", infos);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns silently for a null activity. callback.onStart runs only once the server request
     * starts, which happens after a Facebook token is obtained.
     */
    public void bindWithFacebook(final Activity activity, final String userId, final UserApiActionCallback callback) {
        if (activity == null) {
            return;
        }
        FacebookApi.getInstance().login(activity, new OnFacebookLoginListener() {
            @Override
            public void onLoginSuccess(final String accessToken) {
                IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        // The request always sends userid, the Facebook token, serverid and
                        // paylevel. sptoken is added only when the user has a security password
                        // enabled.
                        Map<String, Object> params = new HashMap<>();
                        params.put("identifytype", "fb");
                        params.put("userid", userId);
                        params.put("fbaccesstoken", accessToken);
                        if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                            params.put("sptoken", SecurityPwdManager.getInstance().getSecurityPwdToken());
                        }
                        params.put("serverid", SecurityPwdManager.getInstance().getGameServerId());
                        params.put("paylevel", SecurityPwdManager.getInstance().getGameVipLevel());
                        return UserBaseApiServiceFactory.getUserBaseApiService().bind(SdkRequestBodyFactory.createRequestBody(params));
                    }
                }, new UserAccountSubscriber() {
                    @Override
                    protected void onParseAccountSuccess(AccountInfo accountInfo) {
                        // The bind result goes to UserCallbackManager. The parsed account info
                        // itself is not used.
                        UserCallbackManager.getInstance().onUserBound(1);
                    }

                    @Override
                    public void doOnStart() {
                        // super runs first, so the base subscriber's start handling comes before
                        // the caller's callback.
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
                    protected void onFailed(Throwable e) {
                        // The base failure handling runs first, and the auth-error log is added
                        // after it.
                        super.onFailed(e);
                        reportAuthError(e);
                    }
                });

            }
        });
    }

    /**
     * Same flow as binding, but the register request carries only the identify type and the
     * Facebook token, with no userid or security values.
     */
    public void registerWithFacebook(final Activity activity, final UserApiActionCallback callback) {
        if (activity == null) {
            return;
        }
        FacebookApi.getInstance().login(activity, new OnFacebookLoginListener() {
            @Override
            public void onLoginSuccess(final String accessToken) {
                IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> params = new HashMap<>();
                        params.put("identifytype", "fb");
                        params.put("fbaccesstoken", accessToken);
                        return UserBaseApiServiceFactory.getUserBaseApiService().register(SdkRequestBodyFactory.createRequestBody(params));
                    }
                }, new UserAccountSubscriber() {
                    @Override
                    protected void onParseAccountSuccess(AccountInfo accountInfo) {
                        // The registration is reported first, then a toast is shown, and only then
                        // does the game reload.
                        FacebookManager.this.reportRegister();
                        ToastUtil.showToastShort(activity, R.string.sdk_registration_completed_message);
                        FacebookManager.this.handleReloadGame();
                    }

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
                    protected void onFailed(Throwable e) {
                        super.onFailed(e);
                        reportAuthError(e);
                    }
                });
            }
        });
    }

    /**
     * Same flow as registering, but the login endpoint is called and success shows a toast and
     * reloads the game without reporting a registration.
     */
    public void loginWithFacebook(final Activity activity, final UserApiActionCallback callback) {
        if (activity == null) {
            return;
        }
        FacebookApi.getInstance().login(activity, new OnFacebookLoginListener() {
            @Override
            public void onLoginSuccess(final String accessToken) {
                IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> params = new HashMap<>();
                        params.put("identifytype", "fb");
                        params.put("fbaccesstoken", accessToken);
                        return UserBaseApiServiceFactory.getUserBaseApiService().login(SdkRequestBodyFactory.createRequestBody(params));
                    }
                }, new UserAccountSubscriber() {
                    @Override
                    protected void onParseAccountSuccess(AccountInfo accountInfo) {
                        ToastUtil.showToastShort(activity, R.string.sdk_logged_in_message);
                        FacebookManager.this.handleReloadGame();
                    }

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
                    protected void onFailed(Throwable e) {
                        super.onFailed(e);
                        reportAuthError(e);
                    }
                });
            }
        });
    }

    /**
     * The revoke request runs asynchronously, so this returns before the Facebook logout finishes.
     */
    public void logout() {
        FacebookApi.getInstance().logout();
    }

    /**
     * Reflects only whether the Facebook SDK holds a current token, not whether an account is
     * logged in with the server.
     */
    public boolean isLogin() {
        return FacebookApi.getInstance().hasAccessToken();
    }

    /**
     * The host activity must forward its results here, or Facebook login never completes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the listener, so results that arrive later no longer start a server request.
     */
    public void release() {
        FacebookApi.getInstance().clearListener();
    }
}
