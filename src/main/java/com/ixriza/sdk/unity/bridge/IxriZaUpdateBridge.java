/*
 * Connects Unity to IxriZaUpdater for OBB and patch updates. u3d_initUpdate stores a static
 * UpdateCallback and initializes the updater on the UI thread. That callback relays progress,
 * results, update info and reports to Unity under ids 1500 to 1503. The other methods call the
 * updater directly and return its value or null. Update info is sent as a Gson JSON string, or as
 * an empty string when it is null.
 */
package com.ixriza.sdk.unity.bridge;

import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.sdk.component.updater.IxriZaUpdater;
import com.ixriza.sdk.component.updater.UpdateCallback;
import com.ixriza.sdk.component.updater.internal.model.UpdateInfo;
import com.ixriza.sdk.component.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IxriZaUpdateBridge {

  /**
   * Replaced on every u3d_initUpdate call. The Runnable reads this field when it runs, not when it
   * is posted, so two quick init calls can both hand the updater the later callback.
   */
  private static UpdateCallback updateCallback;

  @SuppressWarnings("unused")
  Object u3d_initUpdate(JSONObject jsonObject) {
    try {
      // Both directories default to an empty string when their key is absent from the JSON.
      String unzipObbDir = "";
      if (jsonObject.has("unzipObbDir")) {
        unzipObbDir = jsonObject.getString("unzipObbDir");
      }
      String unzipPatchDir = "";
      if (jsonObject.has("unzipPatchDir")) {
        unzipPatchDir = jsonObject.getString("unzipPatchDir");
      }
      updateCallback = new UpdateCallback() {
        @Override
        public void onProgress(int resultCode, long total, long progress) {
          Map<String, Object> map = new HashMap<String, Object>(3);
          map.put("resultCode", resultCode);
          map.put("total", total);
          map.put("progress", progress);
          OneMTSDKUnityBridge.nativeCallbackUnity(1500, map);
        }

        @Override
        public void onResult(int resultCode, Map<String, Object> extra) {
          Map<String, Object> map = new HashMap<String, Object>(2);
          map.put("resultCode", resultCode);
          map.put("extra", extra);
          OneMTSDKUnityBridge.nativeCallbackUnity(1501, map);
        }

        @Override
        public void onUpdateInfo(UpdateInfo updateInfo) {
          Map<String, Object> map = new HashMap<String, Object>(1);
          // A null update info becomes ""; otherwise Gson serialises it. u3d_getUpdateResult uses
          // the same convention, so Unity can parse both the same way.
          if (updateInfo == null) {
            map.put("updateInfo", "");
          } else {
            map.put("updateInfo", new Gson().toJson(updateInfo));
          }
          OneMTSDKUnityBridge.nativeCallbackUnity(1502, map);
        }

        @Override
        public void onReport(int resultCode) {
          Map<String, Object> map = new HashMap<String, Object>(1);
          map.put("resultCode", resultCode);
          OneMTSDKUnityBridge.nativeCallbackUnity(1503, map);
        }
      };
      // Copied into locals that are never reassigned, because the anonymous Runnable can capture
      // only effectively final variables and the originals are reassigned above.
      String unzipObbDirStr = unzipObbDir;
      String unzipPatchDirStr = unzipPatchDir;
      // init runs later on the UI thread, so this method returns before initialization happens. An
      // exception thrown inside init is not caught by the surrounding try.
      OneMTSDKUnityBridge.activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          IxriZaUpdater.init(OneMTSDKUnityBridge.activity, unzipObbDirStr, unzipPatchDirStr, updateCallback);
        }
      });
    } catch (Throwable throwable) {
      LogUtil.e(Log.getStackTraceString(throwable));
    }
    return null;
  }

  @SuppressWarnings("unused")
  Object u3d_checkOBB() {
    return IxriZaUpdater.checkOBB(OneMTSDKUnityBridge.activity);
  }

  @SuppressWarnings("unused")
  Object u3d_checkAndDownloadOBB() {
    IxriZaUpdater.checkAndDownloadOBB();
    return null;
  }

  @SuppressWarnings("unused")
  Object u3d_getObbFilePath() {
    return IxriZaUpdater.getObbFilePath();
  }

  @SuppressWarnings("unused")
  Object u3d_executeUpdateWorkflow(JSONObject jsonObject) {
    try {
      // gameVersion defaults to "" when absent. Parse errors and failures thrown by the updater
      // are logged with the full stack trace, and null is still returned.
      String gameVersion = "";
      if (jsonObject.has("gameVersion")) {
        gameVersion = jsonObject.getString("gameVersion");
      }
      IxriZaUpdater.executeUpdateWorkflow(gameVersion);
    } catch (Throwable throwable) {
      LogUtil.e(Log.getStackTraceString(throwable));
    }
    return null;
  }

  @SuppressWarnings("unused")
  Object u3d_getUpdateResult() {
    UpdateInfo updateInfo = IxriZaUpdater.getUpdateResult();
    if (updateInfo == null) {
      return "";
    } else {
      return new Gson().toJson(updateInfo);
    }
  }

  @SuppressWarnings("unused")
  Object u3d_getPatchFilePath() {
    return IxriZaUpdater.getPatchFilePath();
  }

  @SuppressWarnings("unused")
  Object u3d_retryOrResume() {
    IxriZaUpdater.retryOrResume();
    return null;
  }

  @SuppressWarnings("unused")
  Object u3d_skipToAppStore() {
    IxriZaUpdater.skipToAppStore();
    return null;
  }

  @SuppressWarnings("unused")
  Object u3d_openH5Support() {
    IxriZaUpdater.openH5Support();
    return null;
  }

  @SuppressWarnings("unused")
  Object u3d_renamePatchDir() {
    return IxriZaUpdater.renamePatchDir();
  }

  @SuppressWarnings("unused")
  Object u3d_exit() {
    IxriZaUpdater.exit();
    return null;
  }
}
