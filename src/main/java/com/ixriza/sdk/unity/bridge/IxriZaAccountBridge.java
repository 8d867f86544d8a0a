/*
 * Connects Unity calls to IxriZaAccount. Each u3d_ method either forwards to an IxriZaAccount
 * call, passing the activity held in OneMTSDKUnityBridge, or hands back a value that IxriZaAccount
 * returns. Login is the main path: it installs a user listener on the UI thread and then starts
 * login. Each listener event is sent to Unity on channel 200 as a map with an "action" code and a
 * "data" map. The Google bind and Google login listeners report on channels 204 and 203. Methods
 * that take a JSONObject read named keys and swallow any parse failure.
 */
package com.ixriza.sdk.unity.bridge;

import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.user.base.OnUserCallbackListener;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;
import com.ixriza.sdk.user.google.OnGoogleBindListener;
import com.ixriza.sdk.user.google.OnGoogleLoginListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Unity-facing wrappers around IxriZaAccount; every u3d_ method returns an Object, which is null
 * when there is nothing to report back.
 */
public class IxriZaAccountBridge {

    // Callback "action" values: 0 login, 1 bound, 2 reload, 3 info changed, 4 login failed
    Object u3d_login() {
        // The listener is installed and login is started inside one UI-thread task, with the
        // listener set before login begins. This method returns null as soon as the task is
        // posted, so Unity learns the outcome only through channel 200.
        OneMTSDKUnityBridge.activity.runOnUiThread(new Runnable() {
            public void run() {
                IxriZaAccount.setOnUserCallbackListener(new OnUserCallbackListener() {

                    @Override
                    public void onUserLoginSuccess(IxriZaUserInfo userInfo) {
                        // Unity receives {"action":0,"data":{"userId","deviceId","authId"}}. The
                        // "deviceId" value comes from getOriginalId, not from a separate device
                        // field.
                        HashMap map = new HashMap();
                        HashMap dataMap = new HashMap();

                        String userId = userInfo.getUserId();
                        String deviceId = userInfo.getOriginalId();
                        String authId = userInfo.getAuthId();
                        dataMap.put("userId", userId);
                        dataMap.put("deviceId", deviceId);
                        dataMap.put("authId", authId);
                        map.put("action", 0);
                        map.put("data", dataMap);
                        OneMTSDKUnityBridge.nativeCallbackUnity(200, map);

                    }

                    @Override
                    public void onUserLoginFailed() {
                        // A failure carries no detail from the SDK; the data map holds only a
                        // fixed "loginFailed" marker so that Unity still gets a non-empty "data".
                        HashMap map = new HashMap();
                        HashMap dataMap = new HashMap();

                        dataMap.put("loginFailed", "loginFailed");
                        map.put("action", 4);
                        map.put("data", dataMap);
                        OneMTSDKUnityBridge.nativeCallbackUnity(200, map);
                    }

                    @Override
                    public void onUserReload() {
                        // A reload sends action 2 with {"reload":true}.
                        HashMap map = new HashMap();
                        HashMap dataMap = new HashMap();

                        dataMap.put("reload", true);
                        map.put("action", 2);
                        map.put("data", dataMap);
                        // The hosting activity is notified before Unity, and only when it is a
                        // IxriZaUnityActivity.
                        if (OneMTSDKUnityBridge.activity instanceof IxriZaUnityActivity) {
                            ((IxriZaUnityActivity) OneMTSDKUnityBridge.activity).onUserReload();
                        }
                        OneMTSDKUnityBridge.nativeCallbackUnity(200, map);
                    }

                    @Override
                    public void onUserBound(int bindPlatform) {
                        // The bound platform is forwarded as the raw int from the SDK under
                        // "platform", with action 1.
                        HashMap map = new HashMap();
                        HashMap dataMap = new HashMap();

                        dataMap.put("platform", bindPlatform);
                        map.put("action", 1);
                        map.put("data", dataMap);
                        OneMTSDKUnityBridge.nativeCallbackUnity(200, map);
                    }

                    @Override
                    public void onUserInfoChanged(int bindPlatform, IxriZaUserInfo userInfo) {
                        // Sends the same three ids as a login, plus "change":true, under action 3,
                        // so Unity can refresh the identity it holds.
                        HashMap map = new HashMap();
                        HashMap dataMap = new HashMap();

                        dataMap.put("change", true);
                        String userId = userInfo.getUserId();
                        String deviceId = userInfo.getOriginalId();
                        String authId = userInfo.getAuthId();
                        dataMap.put("userId", userId);
                        dataMap.put("deviceId", deviceId);
                        dataMap.put("authId", authId);
                        map.put("action", 3);
                        map.put("data", dataMap);
                        OneMTSDKUnityBridge.nativeCallbackUnity(200, map);
                    }
                });
                IxriZaAccount.login(OneMTSDKUnityBridge.activity);
            }
        });
        return null;
    }

    Object u3d_showUserCenter() {
        IxriZaAccount.showUserCenter(OneMTSDKUnityBridge.activity);
        return null;
    }

    Object u3d_showBindAccountView() {
        IxriZaAccount.showBindAccountView(OneMTSDKUnityBridge.activity);
        return null;
    }

    Object u3d_showSwitchAccountView() {
        IxriZaAccount.showSwitchAccountView(OneMTSDKUnityBridge.activity);
        return null;
    }

    Object u3d_showStartNewGameView() {
        IxriZaAccount.showStartNewGameView(OneMTSDKUnityBridge.activity);
        return null;
    }

    Object u3d_getAccountBindStatus(JSONObject data) {
        try {
            // A missing or non-integer "platform" makes getInt throw, and the catch below turns
            // that into a null result.
            int platorm = data.getInt("platform");
            IxriZaAccount.IxriZaUserPlatform type = null;
            // Maps 0 to EMAIL, 1 to FACEBOOK and 2 to GOOGLE; for example {"platform":1} gives
            // FACEBOOK. Any other number leaves type null, and null is passed on as it is.
            switch (platorm) {
                case 0: {
                    type = IxriZaAccount.IxriZaUserPlatform.EMAIL;
                    break;
                }
                case 1: {
                    type = IxriZaAccount.IxriZaUserPlatform.FACEBOOK;
                    break;
                }
                case 2: {
                    type = IxriZaAccount.IxriZaUserPlatform.GOOGLE;
                    break;
                }
            }
            // The status from getUserBindStatus goes back to Unity as the call's return value;
            // anything it throws also ends in the null return below.
            return IxriZaAccount.getUserBindStatus(type);
        } catch (Exception e) {
        }
        return null;
    }

    Object u3d_isAccountBind() {
        // The boolean is boxed into the Object result.
        return IxriZaAccount.isAccountBound();
    }

    Object u3d_registerGoogleBindListener() {
        // Bind results go to channel 204 with both "isSuccess" and "userInfo" set in each case. A
        // failure sends an empty string for userInfo, so Unity always finds both keys.
        IxriZaAccount.setOnGoogleBindListener(new OnGoogleBindListener() {
            @Override
            public void onBindSuccess(IxriZaUserInfo userInfo) {
                HashMap map = new HashMap(2);
                map.put("isSuccess", true);
                // The user info goes out as its toString() text, not as separate fields.
                map.put("userInfo", userInfo.toString());
                OneMTSDKUnityBridge.nativeCallbackUnity(204, map);
            }

            @Override
            public void onBindFailed() {
                HashMap map = new HashMap(2);
                map.put("isSuccess", false);
                map.put("userInfo", "");
                OneMTSDKUnityBridge.nativeCallbackUnity(204, map);
            }
        });
        return null;
    }

    Object u3d_registerGoogleLoginListener() {
        // Only success is reported, as {"isSuccess":true} on channel 203.
        IxriZaAccount.setOnGoogleLoginListener(new OnGoogleLoginListener() {
            @Override
            public void onLoginSuccess() {
                HashMap map = new HashMap(1);
                map.put("isSuccess", true);
                OneMTSDKUnityBridge.nativeCallbackUnity(203, map);
            }
        });

        return null;
    }

    Object u3d_unlockGoogleAchievement(JSONObject data) {
        try {
            // The achievement id is read from the "achievement" key. If it is missing, the unlock
            // is skipped without any notice to Unity.
            String achievementId = data.getString("achievement");
            IxriZaAccount.unlockGoogleAchievement(achievementId);
        } catch (Exception e) {
        }

        return null;
    }

    Object u3d_incrementGoogleAchievement(JSONObject data) {
        try {
            // Both "achievement" and "step" must be present. If either read throws, nothing is
            // incremented and no error reaches Unity.
            String achievementId = data.getString("achievement");
            int step = data.getInt("step");
            IxriZaAccount.incrementGoogleAchievement(achievementId, step);
        } catch (Exception e) {
        }
        return null;
    }

    Object u3d_isGoogleAchievementUnlockable() {
        // The boxed boolean is returned straight to Unity.
        return IxriZaAccount.isGoogleAchievementUnlockable();
    }

    Object u3d_viewGoogleAchievementInfo() {
        IxriZaAccount.viewGoogleAchievementInfo();
        return null;
    }

    Object u3d_showGoogleVideoOverlay() {
        IxriZaAccount.showGoogleVideoOverlay();
        return null;
    }

    Object u3d_setAccountCallBack() {
        return null;
    }
}
