/*
 * Wraps Facebook SDK login for this module as a lazily created singleton. login shows a dialog and
 * wraps the caller's listener so the dialog is hidden before success, cancel or error is
 * forwarded. If a token already exists, it first revokes permissions and logs out. It then
 * registers the SDK callback and starts a read-permission login. The SDK delivers the result only
 * through onActivityResult, which the host must forward here. The callback stores the token,
 * notifies FacebookDispatcher and calls the current listener. The listener and token are shared
 * instance state, so a later login replaces the listener of an earlier one.
 */
package com.ixriza.sdk.user.facebook;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.user.BaseApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FacebookApi extends BaseApi {
    static final String TAG = FacebookApi.class.getSimpleName();

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile FacebookApi instance = null;

    private FacebookApi() {
    }

    public static FacebookApi getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (FacebookApi.class) {
                if (instance == null) {
                    instance = new FacebookApi();
                }
            }
        }

        return instance;
    }

    /**
     * Created in initFacebookApi, or lazily in registerLoginCallback. onActivityResult must feed
     * this same manager, or the login result never reaches the registered callback.
     */
    private CallbackManager callbackManager;
    String accessToken = null;
    /**
     * Set by login to a LoginListenerWrapper. After clearListener it is null, and login results
     * then reach no listener.
     */
    OnFacebookLoginListener loginListener = null;
    // 使用Facebook快捷登陆必要的权限，必填。
    private static List<String> loginPermissions = new ArrayList<String>();

    static {
        loginPermissions.add("email");
        loginPermissions.add("public_profile");
    }

    /**
     * A failure here is only logged. registerLoginCallback creates the manager later if it is
     * still null.
     */
    void initFacebookApi() {
        try {
            callbackManager = CallbackManager.Factory.create();
        } catch (Exception e) {
            try {
                Map<String, String> infos = new HashMap<>();
                infos.put("where", "FacebookApi|initFacebookApi");
                infos.put("exception", Log.getStackTraceString(e));
                IxriZaLogger.logInfo("accountFacebookAuth", infos);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private void registerLoginCallback(final Activity activity) {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        // A weak reference keeps the registered callback from holding the activity. Toasts are
        // skipped once the activity has been collected.
        final WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        accessToken = loginResult.getAccessToken().getToken();
                        // The status change is dispatched before the listener runs, and even when
                        // the token is empty.
                        FacebookDispatcher.getInstance().dispatchStatusChanged();
                        Log.v(TAG, "FacebookAccessToken received, empty=" + TextUtils.isEmpty(accessToken));
                        if (loginListener != null) {
                            // An empty token is reported only by a toast. The listener gets no
                            // call.
                            if (!TextUtils.isEmpty(accessToken)) {
                                loginListener.onLoginSuccess(accessToken);
                            } else {
                                if (activityWeakReference.get() != null) {
                                    ToastUtil.showToastShort(activityWeakReference.get(), R.string.sdk_facebook_connection_failed_message);
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (loginListener != null) {
                            loginListener.onLoginCancel();
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // On an authorization error, any current token is logged out and the error
                        // is reported as a fatal config error. Other errors are logged as info.
                        // Every error then shows a toast, if the activity is still alive, and
                        // notifies the listener.
                        if (error instanceof FacebookAuthorizationException) {
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                            }
                            reportConfigError((FacebookAuthorizationException) error);
                        } else {
                            try {
                                // A capacity of 4 with load factor 1.0 holds the two entries
                                // without resizing.
                                Map<String, String> infos = new HashMap<>(4, 1.0f);
                                infos.put("where", "FacebookApi|initLoginManager|onError");
                                infos.put("exception", Log.getStackTraceString(error));
                                IxriZaLogger.logInfo("accountFacebookAuth", infos);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                        if (activityWeakReference.get() != null) {
                            ToastUtil.showToastShort(activityWeakReference.get(), R.string.sdk_facebook_connection_failed_message);
                        }

                        if (loginListener != null) {
                            loginListener.onLoginError();
                        }
                    }
                });

    }

    private void reportConfigError(FacebookAuthorizationException configException) {
        Map<String, Object> parameters = new HashMap<>(2, 1.0f);
        parameters.put("exception", Log.getStackTraceString(configException));
        IxriZaLogger.logFatal(configException, parameters, "FacebookConfigError", configException.getMessage());
    }


    /**
     * A null activity returns before any dialog is shown or any listener is stored.
     */
    void login(final Activity activity, OnFacebookLoginListener loginListener) {
        if (activity == null) {
            return;
        }
        showDialog(activity);
        this.loginListener = new LoginListenerWrapper(loginListener);
        // With an existing token, login waits for the DELETE on /me/permissions. LogoutCallback's
        // onCompleted, called through super first, logs out and dispatches before the new login
        // starts.
        if (hasAccessToken()) {
            revokePermissions(new LogoutCallback() {
                public void onCompleted(GraphResponse response) {
                    super.onCompleted(response);
                    loginWithPermissions(activity);
                }
            });
        } else {
            loginWithPermissions(activity);
        }
    }

    void logout() {
        // Logs out and dispatches a status change once the revoke request completes. Nothing
        // happens if there is no current token.
        revokePermissions(new LogoutCallback());
    }

    final void loginWithPermissions(Activity activity) {
        if (activity != null) {
            // The callback is registered before the login starts, so the result has a handler when
            // onActivityResult delivers it.
            registerLoginCallback(activity);
            LoginManager.getInstance().logInWithReadPermissions(activity, loginPermissions);
        }
    }

    private void revokePermissions(GraphRequest.Callback callback) {
        // With no token there is nothing to revoke, and the callback is never called.
        if (AccessToken.getCurrentAccessToken() == null) {
            return;
        }
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null,
                HttpMethod.DELETE,
                callback);
        request.executeAsync();
    }

    boolean hasAccessToken() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    class LogoutCallback implements GraphRequest.Callback {
        /**
         * Logs out without checking the response, so a failed revoke still clears the local
         * session.
         */
        public void onCompleted(GraphResponse response) {
            LoginManager.getInstance().logOut();
            FacebookDispatcher.getInstance().dispatchStatusChanged();
        }
    }

    /**
     * Hides the dialog and then forwards each outcome to the caller's listener.
     */
    private class LoginListenerWrapper extends OnFacebookLoginListener {
        private OnFacebookLoginListener wrappedListener;

        public LoginListenerWrapper(OnFacebookLoginListener loginListener) {
            wrappedListener = loginListener;
        }

        @Override
        public void onLoginSuccess(String fbAccessToken) {
            hideDialog();
            wrappedListener.onLoginSuccess(fbAccessToken);
        }

        @Override
        public void onLoginCancel() {
            hideDialog();
            wrappedListener.onLoginCancel();
        }

        @Override
        public void onLoginError() {
            hideDialog();
            wrappedListener.onLoginError();
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Exceptions raised while the SDK handles the result are caught. The dialog is hidden and
        // the error logged, so the host's activity-result handling continues.
        try {
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            hideDialog();
            IxriZaLogger.logError(e);
        }
    }

    /**
     * After this call, later results still update the token and dispatch status, but they reach no
     * listener.
     */
    void clearListener() {
        this.loginListener = null;
    }
}
