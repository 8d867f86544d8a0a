/*
 * Logs the chat in for a game uid the caller names, reading the other login values from IxriZaCore
 * and AccountProvider at call time. Both paths end in OneMTIMSDK.initIM with an IMInitInfo. The
 * login result is only written to the log and never returned to the caller, while the game
 * callback receives the chat's events.
 */
package com.ixriza.im.entry;

import android.util.Log;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.provider.AccountProvider;

/**
 * Chat login for a game uid the game names (the Lua bridge's setGameUid): with the app's own
 * credentials (initIM) or with the credentials given, as a test app does (testInitIM).
 */
public class OneMTIMSDKTEST {

    /**
     * Passes on IxriZaCore's release-mode check of the HTTP environment.
     */
    public static boolean isReleaseEnv() {
        return IxriZaCore.isHttpEnvironmentReleaseMode();
    }

    /**
     * Only the app id, app key and uid come from the caller; the server, version, language and
     * session are read from the SDK's current state.
     */
    public static void testInitIM(String appId, String appKey, String gameUid, OneMTIMSDK.IMCallback callback) {
        IMInitInfo info = new IMInitInfo.Builder()
                .setAppId(appId)
                .setAppKey(appKey)
                .setServerId(IxriZaCore.getGameServerId())
                .setGameVersion(IxriZaCore.getGameVersion())
                .setLanguage(IxriZaCore.getGameLanguageStr())
                .setSessionId(AccountProvider.getSessionId())
                .setGameUid(gameUid)
                .build();
        OneMTIMSDK.initIM(IxriZaCore.getApplication(), info, new OneMTIMSDK.IIMInitCallback() {
            @Override
            public void onComplete() {
                // Log.e is called directly, so these lines appear even while IMLogUtil.DEBUG is
                // off.
                Log.e("OneMTIM", "setGameUid:onComplete");
            }

            @Override
            public void onFailure(String code, String message) {
                Log.e("OneMTIM", "setGameUid:onFailure " + code);
            }
        }, callback);
    }

    public static void initIM(String gameUid, OneMTIMSDK.IMCallback callback) {
        // Same as testInitIM, with the app id and key that IxriZaCore holds.
        testInitIM(IxriZaCore.getGameAppId(), IxriZaCore.getGameAppKey(), gameUid, callback);
    }
}
