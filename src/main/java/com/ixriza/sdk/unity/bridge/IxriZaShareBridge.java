/*
 * Exposes link and photo sharing to Unity. Each u3d_ method reads its arguments from the JSON
 * object Unity sends, starts the share through IxriZaShare with the activity stored on
 * OneMTSDKUnityBridge, and returns null. The outcome arrives later through a ShareCallback that
 * posts a one-entry map under callback id 600. That map's "result" holds one of the
 * SHARE_RESULT_CODE_* values, and SDK failure codes are translated into those values by
 * reBackUnityFail.
 */
package com.ixriza.sdk.unity.bridge;

import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.entry.IxriZaShare;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IxriZaShareBridge {

  /**
   * Result codes sent to Unity in the "result" entry. Success, cancel and the fallback fail code
   * are set directly; UNINSTALLED, INCOMPLETE_PARAMETER, NOT_SUPPORT and NOT_PLATFORM come only
   * out of reBackUnityFail.
   */
  public static final int SHARE_RESULT_CODE_SUCCESS = 0;
  public static final int SHARE_RESULT_CODE_FAIL = 1;
  public static final int SHARE_RESULT_CODE_CANCEL = 2;
  public static final int SHARE_RESULT_CODE_UNINSTALLED = 3;
  public static final int SHARE_RESULT_CODE_IS_LOWER_DEVICE = 4;
  public static final int SHARE_RESULT_CODE_INCOMPLETE_PARAMETER = 5;
  public static final int SHARE_RESULT_CODE_NOT_SUPPORT = 6;
  public static final int SHARE_RESULT_CODE_NOT_PLATFORM = 7;

  Object u3d_shareLink(JSONObject jsonObject) {
    // If a required key is missing or has the wrong type, getInt or getString throws. The catch
    // only logs the message, so no id 600 callback reaches Unity for that call.
    try {
      int platform = jsonObject.getInt("platform");
      String link = jsonObject.getString("url");
      String title = jsonObject.getString("title");
      String description = jsonObject.getString("content");
      // The "imageUrl" value is passed through as the image argument of IxriZaShare.share.
      String imageLocalPath = jsonObject.getString("imageUrl");
      String shareName = null;
      if(jsonObject.has("shareName")){
        shareName = jsonObject.getString("shareName");
      }
      IxriZaShare.share(platform, OneMTSDKUnityBridge.activity, link, title, description, imageLocalPath, null, new ShareCallback() {
        @Override
        public void onShareSuccess() {
          Map<String, Object> map = new HashMap<String, Object>(1);
          map.put("result", SHARE_RESULT_CODE_SUCCESS);
          //分享link的回调
          OneMTSDKUnityBridge.nativeCallbackUnity(
            600,
            map);
        }

        // All three outcomes use id 600, so Unity tells them apart only by the "result" value.
        @Override
        public void onShareFailed(int errCode, String message) {
          Map<String, Object> map = new HashMap<String, Object>(1);
          map.put("result", reBackUnityFail(errCode, message));
          //分享link的回调
          OneMTSDKUnityBridge.nativeCallbackUnity(
            600,
            map);
        }

        @Override
        public void onShareCancel() {
          Map<String, Object> map = new HashMap<String, Object>(1);
          map.put("result", SHARE_RESULT_CODE_CANCEL);
          //分享link的回调
          OneMTSDKUnityBridge.nativeCallbackUnity(
            600,
            map);
        }
      });
    } catch (Exception e) {
      LogUtil.d(e.getMessage());
    }
    return null;
  }

  Object u3d_sharePhoto(JSONObject jsonObject) {
    try {
      // Both "platform" and "imageLocalPath" are required; if either is missing, the call is
      // logged and no callback is sent, as in u3d_shareLink.
      int platform = jsonObject.getInt("platform");
      String imageLocalPath = jsonObject.getString("imageLocalPath");
      String shareName = null;
      if(jsonObject.has("shareName")){
        shareName = jsonObject.getString("shareName");
      }
      // Only platform, activity, image path and callback are given; the three other arguments are
      // null.
      IxriZaShare.sharePhoto(platform, OneMTSDKUnityBridge.activity, imageLocalPath, null, null, null, new ShareCallback() {

        @Override
        public void onShareSuccess() {
          Map<String, Object> map = new HashMap<String, Object>(1);
          map.put("result", SHARE_RESULT_CODE_SUCCESS);
          OneMTSDKUnityBridge.nativeCallbackUnity(
            600,
            map);
        }

        @Override
        public void onShareFailed(int errCode, String message) {
          Map<String, Object> map = new HashMap<String, Object>(1);
          map.put("result", reBackUnityFail(errCode, message));
          OneMTSDKUnityBridge.nativeCallbackUnity(
            600,
            map);
        }

        @Override
        public void onShareCancel() {
          Map<String, Object> map = new HashMap<String, Object>(1);
          map.put("result", SHARE_RESULT_CODE_CANCEL);
          OneMTSDKUnityBridge.nativeCallbackUnity(
            600,
            map);
        }
      });
    } catch (Exception e) {
      LogUtil.d(e.getMessage());
    }
    return null;
  }

  // Maps SDK share error codes to the result codes reported to Unity
  private static int reBackUnityFail(int errCode, String message) {
    // For example, errCode 6 returns 5 (incomplete parameter) and errCode 3 returns 3. Any code
    // not listed, such as 2, falls through to SHARE_RESULT_CODE_FAIL (1). The message argument
    // does not affect the result.
    if(errCode == 3) {
      return SHARE_RESULT_CODE_UNINSTALLED;
    } else if(errCode == 1 || errCode == 6) {
      return SHARE_RESULT_CODE_INCOMPLETE_PARAMETER;
    } else if(errCode == 4) {
      return SHARE_RESULT_CODE_NOT_SUPPORT;
    } else if(errCode == 5) {
      return SHARE_RESULT_CODE_NOT_PLATFORM;
    }
    return SHARE_RESULT_CODE_FAIL;
  }
}
