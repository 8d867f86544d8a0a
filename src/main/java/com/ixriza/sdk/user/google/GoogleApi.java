/*
 * Runs Google sign-in and the Play Games achievements and screen-capture overlay for the SDK
 * through one singleton that keeps its clients and pending requests between calls. signIn builds
 * the sign-in client once, shows a dialog, signs out any previous account and then launches the
 * sign-in screen. The host must pass activity results to onActivityResult, which sends sign-in
 * results to handleSignInResult. A successful result rebuilds the games clients, opens any
 * achievements or overlay view that was requested before sign-in, and passes the server auth code
 * to the callback. Achievement updates and views go only through clients that ensureClients or a
 * sign-in has built.
 */
package com.ixriza.sdk.user.google;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.VideosClient;
import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.user.BaseApi;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.model.AccountInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class GoogleApi extends BaseApi {

    /**
     * Request code for the sign-in screen; onActivityResult hands only this code's data to
     * handleSignInResult.
     */
    private static final int REQUEST_SIGN_IN = 9001;
    /**
     * Request code for the achievements screen; a RESULT_RECONNECT_REQUIRED result for it signs
     * the sign-in client out.
     */
    private static final int REQUEST_ACHIEVEMENTS = 9002;
    /**
     * Request code for the capture overlay; onActivityResult has no branch for it, so its result
     * only hides the dialog.
     */
    private static final int REQUEST_CAPTURE_OVERLAY = 9011;

    /**
     * Held weakly so the singleton does not keep a finished activity alive; every reader checks
     * both the reference and its target for null and falls back to the game activity or the
     * application context.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Read only when signIn first builds the sign-in options, so it must be set before the first
     * signIn; later values do not reach the client that is already built.
     */
    private String serverClientId;

    /**
     * Created on the first signIn and reused by every later one.
     */
    private GoogleSignInClient googleSignInClient;
    /**
     * Games clients bound to one signed-in account; ensureClients fills in the null ones from the
     * last signed-in account, and a successful sign-in replaces all three when an activity is
     * held.
     */
    private GamesClient gamesClient;
    private AchievementsClient achievementsClient;
    private VideosClient videosClient;

    /**
     * Set when achievements or the overlay are asked for before sign-in; handleSignInResult acts
     * on them after a successful sign-in and then clears both.
     */
    private boolean pendingAchievementsDisplay;
    private boolean pendingVideoOverlay;
    /**
     * Receives the server auth code; null when sign-in was started by displayAchievements or
     * showVideoOverlay3, and cleared by clearReferences.
     */
    private OnAuthCallBack authCallBack;

    private GoogleApi() { }

    /**
     * The holder class is initialized on the first call, so the instance is created lazily, and
     * JVM class initialization makes that creation happen once.
     */
    public static GoogleApi getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static GoogleApi instance = new GoogleApi();
    }

    void setServerClientId(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    /**
     * A null activity does nothing. The new activity and callback replace earlier ones, so only
     * the latest caller is notified. When Play services are unavailable the client is still built,
     * but no dialog or sign-in screen is shown. Errors thrown while signing out are logged and do
     * not reach the caller.
     */
    void signIn(Activity activity, OnAuthCallBack callBack) {
        if (activity == null) {
            return;
        }
        activityRef = new WeakReference<>(activity);
        authCallBack = callBack;
        if (googleSignInClient == null) {
            // Games default sign-in plus profile and the games scope; requestServerAuthCode makes
            // the returned account carry the code that is passed to the callback.
            GoogleSignInOptions signInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestProfile()
                .requestServerAuthCode(serverClientId)
                .requestScopes(new Scope("https://www.googleapis.com/auth/games"), new Scope("profile"))
                .build();
            googleSignInClient = GoogleSignIn.getClient(activity, signInOptions);
        }
        if (isGooglePlayAvailable(activity)) {
            showDialog(activity);
            try {
                signOut();
            } catch (Throwable e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    /**
     * Has a side effect: when the Google name is set, ensureClients may create the missing games
     * clients.
     */
    boolean isGoogleAccountBound() {
        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        if (accountInfo == null) {
            return false;
        }
        // An account counts as bound only when its Google name is non-empty and a last signed-in
        // Google account plus an activity (the sign-in screen's or the game's) exist.
        boolean isBind = (!TextUtils.isEmpty(AccountManager.getInstance().getLoginedAccount().getGoogleName()));
        return isBind && ensureClients();
    }

    /**
     * The dialog shown by signIn is hidden for every request code before routing, and any
     * exception is logged with the dialog hidden again instead of reaching the host activity.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            hideDialog();
            if (requestCode == REQUEST_SIGN_IN) {
                GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(signInResult);
            } else if (requestCode == REQUEST_ACHIEVEMENTS) {
                // After this sign-out there is no last signed-in account, so ensureClients reports
                // false and the next display request goes through sign-in again.
                if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                    if (googleSignInClient != null) {
                        googleSignInClient.signOut();
                    }
                }
            }
        } catch (Exception e) {
            hideDialog();
            IxriZaLogger.logError(e);
        }

    }

    /**
     * Pending achievement or overlay requests are opened once the clients are rebuilt from the
     * new account.
     */
    private void handleSignInResult(GoogleSignInResult signInResult) {
        if (signInResult.isSuccess()) {
            final GoogleSignInAccount signInAccount = signInResult.getSignInAccount();
            if (signInAccount != null) {
                if (activityRef != null && activityRef.get() != null) {
                    achievementsClient = Games.getAchievementsClient(activityRef.get(), signInAccount);
                    gamesClient = Games.getGamesClient(activityRef.get(), signInAccount);
                    videosClient = Games.getVideosClient(activityRef.get(), signInAccount);
                }
                // Pending views open before the auth code is checked, so they appear even when the
                // code turns out to be empty.
                if (pendingAchievementsDisplay) {
                    openAchievements();
                }
                if (pendingVideoOverlay) {
                    showCaptureOverlay();
                }
                // An empty code is reported with status -1, which reportFailure logs as an
                // ordinary error, and the callback is not called.
                String authCode = signInAccount.getServerAuthCode();
                if (TextUtils.isEmpty(authCode)) {
                    reportFailure(new RuntimeException("authCode is empty"), -1);
                    showMessage(R.string.sdk_google_connection_failed_message);
                } else {
                    if (authCallBack != null) {
                        authCallBack.onLoginSuccess(authCode);
                    }
                    // When a view was pending and the logged-in account has no Google name yet,
                    // the new code is bound to that account in the background with no callback.
                    if ((pendingAchievementsDisplay || pendingVideoOverlay)) {
                        if (AccountManager.getInstance().getLoginedAccount() != null) {
                            if (TextUtils.isEmpty(AccountManager.getInstance().getLoginedAccount().getGoogleName())) {
                                LogUtil.w("onSuccess(GoogleApi.java:141)-->>打开成就并当前账号还未绑定google，执行异步绑定");
                                if (activityRef != null && activityRef.get() != null) {
                                    GoogleManager.getInstance().bindGoogleAccount(activityRef.get(), authCode, false, null);
                                }
                            }
                        }
                    }
                }
                // Cleared on every path that got an account, including the empty-code one.
                pendingAchievementsDisplay = false;
                pendingVideoOverlay = false;
            } else {
                reportFailure(new RuntimeException("google account is null"), -1);
                showMessage(R.string.sdk_google_connection_failed_message);
            }
        } else {
            // The failure path clears pending requests too, so a failed or cancelled sign-in does
            // not open achievements during a later sign-in.
            Status status = signInResult.getStatus();
            String message = status.getStatusMessage();
            pendingAchievementsDisplay = false;
            pendingVideoOverlay = false;
            // The real status code goes to reportFailure, so a user cancellation is not logged
            // while configuration errors are logged as fatal.
            reportFailure(
                new RuntimeException("google sign in failed:" + signInResult.getStatus().getStatusCode()), signInResult.getStatus().getStatusCode());

            // The library's status message is preferred; only an empty one falls back to the SDK's
            // connection-failed text.
            if (!TextUtils.isEmpty(message)) {
                ToastUtil.showToastShort(activityRef != null && activityRef.get() != null ?
                        activityRef.get() :
                        IxriZaCore.getApplicationContext(), message);
            } else {
                showMessage(R.string.sdk_google_connection_failed_message);
            }
        }
    }

    /**
     * Skips the overlay when it is already visible or recording. Any failure, including no
     * activity at all, shows the "not supported" message.
     */
    private void showCaptureOverlay() {
        try {
            // Builds a fresh videos client from the last signed-in account here instead of using
            // the stored videosClient.
            Games.getVideosClient(activity(), GoogleSignIn.getLastSignedInAccount(activity()))
                    .getCaptureState()
                    .addOnCompleteListener(new OnCompleteListener<CaptureState>() {
                        public void onComplete(Task<CaptureState> task) {
                            // A failed or empty capture-state query counts as unsupported.
                            if (task.isSuccessful() && task.getResult() != null) {
                                if (task.getResult().isOverlayVisible() || task.getResult().isCapturing()) {
                                    return;
                                }
                                // The activity is looked up again inside the callback, so it may
                                // differ from the one used for the capture-state query if the held
                                // reference was cleared in between.
                                Games.getVideosClient(activity(), GoogleSignIn.getLastSignedInAccount(activity()))
                                        .getCaptureOverlayIntent()
                                        .addOnSuccessListener(new OnSuccessListener() {
                                            @Override
                                            public void onSuccess(Object o) {
                                                startCaptureOverlay((Intent) o);
                                            }

                                            public void startCaptureOverlay(Intent intent) {
                                                activity().startActivityForResult(intent, REQUEST_CAPTURE_OVERLAY);
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e) {
                                                showMessage(R.string.sdk_record_video_not_support_message);
                                            }
                                        });
                            } else {
                                showMessage(R.string.sdk_record_video_not_support_message);
                            }
                        }
                    });
        } catch (Exception e) {
            showMessage(R.string.sdk_record_video_not_support_message);
            IxriZaLogger.logError(e);
        }

    }

    /**
     * Long toast on the held activity while it is alive, otherwise on the application context, so
     * messages still show after clearReferences.
     */
    private void showMessage(int message) {
            ToastUtil.showToastLong(activityRef != null && activityRef.get() != null ?
                    activityRef.get() :
                    IxriZaCore.getApplicationContext(), message);
    }

    /**
     * SIGN_IN_REQUIRED and DEVELOPER_ERROR are logged as fatal under the GoogleConfigError tag,
     * both cancel codes are dropped, and anything else, including the -1 used when no status
     * exists, is logged as an error. An error while reporting is only printed, so reporting never
     * breaks the sign-in flow.
     */
    private void reportFailure(Exception e, int statusCode) {
        try {
            // Capacity 4 with load factor 1 holds the two entries without resizing.
            Map<String, Object> params = new HashMap<>(4, 1f);
            // Records where the failure came from, together with the Play services client version
            // held by GooglePlayServicesHelper.
            params.put("where", "GoogleApi|reportFailure, version:" + GooglePlayServicesHelper.clientVersion);
            params.put("exception", Log.getStackTraceString(e));
            if (statusCode == CommonStatusCodes.SIGN_IN_REQUIRED
                    || statusCode == CommonStatusCodes.DEVELOPER_ERROR) {
                IxriZaLogger.logFatal(e, params, "GoogleConfigError", "");
            } else if (statusCode != CommonStatusCodes.CANCELED &&
                    statusCode != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                IxriZaLogger.logError2(e, params);
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * 清理引用
     */
    void clearReferences() {
        // After this, sign-in results reach no callback, and activity() and showMessage fall back
        // to the game activity and the application context.
        authCallBack = null;
        activityRef = null;
    }

    /**
     * 解锁非自增长的成就
     * @param achievementId 成就id
     */
    void unlockAchievement3(String achievementId) {
        LogUtil.d("unlockAchievement(GoogleApi.java:194)-->>调用解锁成就");
        // Does nothing without a logged-in account, without a Google name on it, or before
        // ensureClients or a sign-in has created the clients; no sign-in is started here.
        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        if (accountInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(accountInfo.getGoogleName())) {
            LogUtil.d("unlockAchievement(GoogleApi.java:197)-->>已绑定Google，准备解锁");
            if (achievementsClient != null && gamesClient != null) {
                // Popups are attached to the game activity's content view, so the unlock banner
                // shows over the game rather than over the activity the clients were built with.
                gamesClient.setViewForPopups(IxriZaCore.getGameActivity().getWindow().getDecorView()
                        .findViewById(android.R.id.content));
                // Success and failure are only logged; the caller gets no result.
                achievementsClient.unlockImmediate(achievementId)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                LogUtil.d("unlockAchievement(GoogleApi.java:202)-->>解锁成就成功");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                LogUtil.d("unlockAchievement(GoogleApi.java:202)-->>" + Log.getStackTraceString(e));
                            }
                        });
            }
        } else {
            LogUtil.d("unlockAchievement(GoogleApi.java:205)-->>未绑定google，不执行解锁");
        }
    }

    /**
     * 增加自增长成就进度
     * @param achievementId 成就id
     * @param progress 成就增长进度
     */
    void incrementAchievement3(String achievementId, int progress) {
        LogUtil.d("incrementAchievement(GoogleApi.java:208)-->>调用增量成就");
        // Same guards as unlockAchievement3: a logged-in account, a Google name on it and both
        // clients.
        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        if (accountInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(accountInfo.getGoogleName())) {
            LogUtil.d("incrementAchievement(GoogleApi.java:212)-->>已绑定Google，准备增量");
            if (achievementsClient != null && gamesClient != null) {
                gamesClient.setViewForPopups(IxriZaCore.getGameActivity().getWindow().getDecorView()
                        .findViewById(android.R.id.content));
                // progress is the number of steps added to the achievement; the Boolean result is
                // only logged.
                achievementsClient.incrementImmediate(achievementId, progress)
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                LogUtil.d("incrementAchievement(GoogleApi.java:221)-->>" + Log.getStackTraceString(e));
                            }
                        })
                        .addOnSuccessListener(new OnSuccessListener<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                LogUtil.d("incrementAchievement(GoogleApi.java:221)-->>增量成就成功" + aBoolean);
                            }
                        });
            }
        } else {
            LogUtil.d("incrementAchievement(GoogleApi.java:231)-->>未绑定google，不执行增量");
        }
    }

    /**
     * 打开成就界面之前先确认用户是否授权google，如果未授权，就先授权google.
     */
    void displayAchievements() {
        LogUtil.d("displayAchievement(GoogleApi.java:473)-->>打开成就");
        // ensureClients may build the clients from an earlier sign-in, so a user who signed in
        // before sees achievements without a new sign-in screen.
        if (ensureClients()) {
            LogUtil.d("displayAchievement(GoogleApi.java:478)-->>已授权google，直接打开成就");
            openAchievements();
        } else {
            LogUtil.d("displayAchievement(GoogleApi.java:485)-->>未授权google，授权");
            // Set before signIn so handleSignInResult opens achievements once sign-in succeeds;
            // with the null callback, no auth code goes to a caller on this path.
            pendingAchievementsDisplay = true;
            signIn(IxriZaCore.getGameActivity(), null);
        }
    }

    /**
     * 真正调用google接口打开成就，同时触发登录成功回调
     */
    private void openAchievements() {
        // Silent when no achievements client exists. The GoogleManager login listener is notified
        // before the achievements intent is requested, whether or not that request then succeeds.
        if (achievementsClient != null) {
            OnGoogleLoginListener listener = GoogleManager.getInstance()
                    .getOnGoogleLoginListener();
            if (listener != null) {
                listener.onLoginSuccess();
            }
            achievementsClient.getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {
                            startAchievementsActivity((Intent) o);
                        }

                        public void startAchievementsActivity(Intent intent) {
                            // Started from the game activity with REQUEST_ACHIEVEMENTS, so
                            // onActivityResult can recognise a reconnect-required result.
                            IxriZaCore.getGameActivity().startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // -1 marks a failure with no sign-in status, which reportFailure logs
                            // as an error.
                            reportFailure(e, -1);
                        }
                    });
        }
    }

    /**
     * Works like displayAchievements for the capture overlay: shows it at once when the clients
     * can be built, otherwise records the request and signs in with the game activity.
     */
    void showVideoOverlay3() {
        if (ensureClients()) {
            showCaptureOverlay();
        } else {
            LogUtil.d("showVideoOverlay(GoogleApi.java:502)-->>未授权google，授权");
            pendingVideoOverlay = true;
            signIn(IxriZaCore.getGameActivity(), null);
        }
    }

    /**
     * 检测client是否完好
     *
     * @return 是否完好
     */
    private boolean ensureClients() {
        // True only when a last signed-in account and an activity both exist; missing clients
        // are created lazily from that account.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(IxriZaCore.getApplicationContext());
        // The account is read through the application context, so it does not depend on which
        // activity is held.
        if (account == null || activity() == null) {
            return false;
        }
        // Existing clients are kept even if the last signed-in account has changed; only
        // handleSignInResult replaces them.
        if (achievementsClient == null) {
            achievementsClient = Games.getAchievementsClient(activity(), account);
        }
        if (gamesClient == null) {
            gamesClient = Games.getGamesClient(activity(), account);
        }
        if (videosClient == null) {
            videosClient = Games.getVideosClient(activity(), account);
        }
        return true;
    }

    /** The held sign-in screen, or the game's activity when none is held. */
    private Activity activity() {
        return activityRef != null && activityRef.get() != null ? activityRef.get() : IxriZaCore.getGameActivity();
    }

    private void signOut() {
        // With a previous account, the sign-in screen starts only after the sign-out task
        // completes, whether it succeeded or not; with none, it starts at once.
        if (ensureClients()) {
            if (googleSignInClient != null) {
                googleSignInClient.signOut()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (!task.isSuccessful()) {
                                    reportFailure(new RuntimeException("sign out failed"), -1);
                                }
                                startSignIn();
                            }
                        });
            }
        } else {
            startSignIn();
        }
    }

    private void startSignIn() {
        try {
            // Needs the client and a live held activity; the game-activity fallback is not used
            // here, so the dialog is just hidden when the activity is gone.
            if (googleSignInClient != null && activityRef != null && activityRef.get() != null) {
                Intent signInIntent = googleSignInClient.getSignInIntent();
                activityRef.get().startActivityForResult(signInIntent, REQUEST_SIGN_IN);
            } else {
                hideDialog();
            }
        }catch (Exception e){
            hideDialog();
            IxriZaLogger.logError(e);
        }

    }

    String getServerAuthCode() {
        // Reads the code from the last signed-in account and gives an empty string when nobody is
        // signed in.
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(IxriZaCore.getApplicationContext());
        if (signInAccount == null) {
            return "";
        }
        return signInAccount.getServerAuthCode();
    }

    private boolean isGooglePlayAvailable(Activity activity) {
        return GooglePlayServicesHelper.checkPlayServices(activity);
    }

    /**
     * Implemented by sign-in callers to receive the server auth code; handleSignInResult calls it
     * only when that code is non-empty.
     */
    public interface OnAuthCallBack {
        void onLoginSuccess(String googleAuthCode);
    }
}
