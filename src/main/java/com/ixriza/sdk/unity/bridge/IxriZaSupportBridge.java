/*
 * Forwards Unity requests for support screens (questionnaire, lottery, event notice, web page) and
 * for device and network queries to IxriZaSupport, using the activity held by OneMTSDKUnityBridge.
 * Methods that take JSON catch parse errors and only log them. The register methods install
 * listeners that turn SDK events into maps sent to Unity: unread counts under id 700, game support
 * and background-music actions under id 701, and network status changes under id 702. The two
 * query methods return the SDK value directly, and all others return null.
 */
package com.ixriza.sdk.unity.bridge;

import com.ixriza.sdk.callback.social.game.GameActionCallback;
import com.ixriza.sdk.callback.social.game.GameSupportAction;
import com.ixriza.sdk.callback.social.message.OnEventNoticeUnreadMessageCountListener;
import com.ixriza.sdk.callback.support.NetworkStatusChangeListener;
import com.ixriza.sdk.callback.voice.GameBgmCallback;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.entry.IxriZaSupport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IxriZaSupportBridge {

  @SuppressWarnings("unused")
  Object u3d_showQuestionNaireView(JSONObject jsonObject) {
    try {
      // A missing "url" throws JSONException before the SDK call, so the exception is only logged
      // and nothing is opened.
      String questionnarieUrl = jsonObject.getString("url");
      IxriZaSupport.showQuestionnaireView(OneMTSDKUnityBridge.activity, questionnarieUrl);
    } catch (Exception e) {
      LogUtil.d(e.getMessage());
    }
    return null;
  }

  @SuppressWarnings("unused")
  Object u3d_showLotteryView(JSONObject jsonObject) {
    try {
      String gameName = jsonObject.getString("gameName");
      String gameUserId = jsonObject.getString("gameUserId");
      String serverId = jsonObject.getString("serverId");
      String type = null;
      // The "code" key is optional; when it is absent, null is passed as the type.
      if(jsonObject.has("code")) {
        type = jsonObject.getString("code");
      }
      IxriZaSupport.showLotteryView(OneMTSDKUnityBridge.activity, gameName, gameUserId, serverId, type);
    } catch (Exception e) {
      LogUtil.d(e.getMessage());
    }
    return null;
  }

  @SuppressWarnings("unused")
  Object u3d_showEventNoticeView() {
    // Unlike the JSON-taking methods, this has no try block, so anything the SDK throws propagates
    // to the caller.
    IxriZaSupport.showEventNoticeView(OneMTSDKUnityBridge.activity);
    return null;
  }

  @SuppressWarnings("unused")
  Object u3d_setEventNoticeUnreadMessageBlock() {
    IxriZaSupport.setEventNoticeUnreadMessageListener(new OnEventNoticeUnreadMessageCountListener() {
      @Override
      public void onUnreadMessageCountReceived(int unreadCount) {
        // isSuccess is always true here; only the count varies between callbacks.
        Map<String, Object> map = new HashMap<String, Object>(2);
        map.put("isSuccess", true);
        map.put("unreadCount", unreadCount);
        OneMTSDKUnityBridge.nativeCallbackUnity(700, map);
      }
    });
    return null;
  }

  @SuppressWarnings("unused")
  Object u3d_setGameSupportCallback(){
    IxriZaSupport.setGameSupportActionCallback(new GameActionCallback() {
      @Override
      public void action(GameSupportAction action) {
        Map map = new HashMap<>(2);
        map.put("action", action.ordinal());
        map.put("data", null);
        OneMTSDKUnityBridge.nativeCallbackUnity(701, map);
      }
    });
    // Background-music pause and resume share id 701 with the support actions, reporting the fixed
    // action values 7 and 8 instead of an ordinal.
    IxriZaSupport.registerGameBgmCallback(new GameBgmCallback() {
      @Override
      public void onPause() {
        Map map = new HashMap<>(2);
        map.put("action", 7);
        map.put("data", null);
        OneMTSDKUnityBridge.nativeCallbackUnity(701, map);
      }

      @Override
      public void onResume() {
        Map map = new HashMap<>(2);
        map.put("action", 8);
        map.put("data", null);
        OneMTSDKUnityBridge.nativeCallbackUnity(701, map);
      }
    });
    return null;
  }

  @SuppressWarnings("unused")
  Object u3d_showH5Page(JSONObject jsonObject) {
    try {
      String url = jsonObject.getString("url");
      IxriZaSupport.showH5Page(url);
    } catch (Exception e) {
      LogUtil.d(e.getMessage());
    }
    return null;
  }

  @SuppressWarnings("unused")
  Object u3d_getCurrentReachabilityStatus() {
    return IxriZaSupport.getNetworkStatus();
  }

  @SuppressWarnings("unused")
  Object u3d_getDeviceId() {
    return IxriZaSupport.getDeviceId();
  }

  @SuppressWarnings("unused")
  Object u3d_registerReachabilityStatusChangeListener() {
    // Every call registers a new listener. The SDK's network status code is forwarded unchanged
    // under id 702 with the key "status".
    IxriZaSupport.registerNetworkStatusChangeListener(new NetworkStatusChangeListener() {
      @Override
      public void onNetworkStatusChanged(int currentSDKNetworkStatus) {
        Map map = new HashMap<String, Object>(1);
        map.put("status", currentSDKNetworkStatus);
        OneMTSDKUnityBridge.nativeCallbackUnity(
          702,
          map);
      }
    });
    return null;
  }

  @SuppressWarnings("unused")
  Object unRegisterReachabilityStatusChangeListener() {
    IxriZaSupport.unRegisterNetworkStatusChangeListener();
    return null;
  }
}
