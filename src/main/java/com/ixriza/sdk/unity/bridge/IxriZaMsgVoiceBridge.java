/*
 * Forwards Unity voice-message requests (recording, upload, download, playback and cache
 * management) to IxriZaMsgVoice, and turns each SDK listener event into a Unity callback. Each
 * u3d_ method starts its SDK call and returns at once. Most return null, but stopCapture hands
 * back the SDK result, stopPlayVoice returns 0 and getVoiceDuration returns the duration. Results
 * arrive later through the listeners, which all pass an action name and a data map to
 * sendMsgVoiceCallback. Arguments come in a JSONObject read by key, and a missing key ends the
 * call without any event.
 */
package com.ixriza.sdk.unity.bridge;

import android.text.TextUtils;
import android.util.Log;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.voice.msgvoice.MsgVoiceCallback;
import com.ixriza.sdk.voice.msgvoice.IxriZaMsgVoice;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息语音桥接类
 *
 */
public class IxriZaMsgVoiceBridge {

    /**
     * Starts recording and returns null at once. Progress, auto-stop and failure come back through
     * the listener as CaptureProgress, CaptureAutoStop and CaptureFailed events, and each progress
     * event is also written to the debug log.
     */
    Object u3d_capture() {
        IxriZaMsgVoice.capture(new MsgVoiceCallback.OnCaptureListener() {
            @Override
            public void onProgress(float decibel, int timeInterval) {
                HashMap data = new HashMap();
                data.put("decibel", decibel);
                data.put("timeInterval", timeInterval);
                sendMsgVoiceCallback("CaptureProgress", data);
                Log.d("录音回调:",data.toString());
            }

            @Override
            public void onCaptureAutoStop(String localRecId, int duration) {
                // Unity receives the local id under "recordId", while upload, playback, duration
                // and cache cleanup read it back under "localRecId".
                HashMap data = new HashMap();
                data.put("recordId", localRecId);
                data.put("duration", duration);
                sendMsgVoiceCallback("CaptureAutoStop", data);
            }

            @Override
            public void onFailed(int code) {
                HashMap data = new HashMap();
                data.put("code", code);
                sendMsgVoiceCallback("CaptureFailed", data);
            }
        });

        return null;
    }

    Object u3d_cancelCapture() {
        IxriZaMsgVoice.cancelCapture();
        return null;
    }

    /**
     * Unlike the other methods, this hands the SDK's stopCapture return value straight back to
     * Unity as the call result.
     */
    Object u3d_stopCapture() {
        return IxriZaMsgVoice.stopCapture();
    }

    /**
     * A missing localRecId makes getString throw JSONException, which is logged, and no
     * UploadCompleted event is sent. Upload and download report under the same keys, finished,
     * localIdentifier and remoteIdentifier, and only the action name tells them apart.
     */
    Object u3d_uploadVoice(JSONObject jsonObject) {
        try {
            String localRecId = jsonObject.getString("localRecId");
            IxriZaMsgVoice.upload(localRecId, new MsgVoiceCallback.OnCompleteListener() {
                @Override
                public void onComplete(boolean isSuccessful, String localRecId, String remoteRecId) {
                    HashMap data = new HashMap();
                    data.put("finished", isSuccessful);
                    data.put("localIdentifier", localRecId);
                    data.put("remoteIdentifier", remoteRecId);
                    sendMsgVoiceCallback("UploadCompleted", data);
                }
            });
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Works like upload but is keyed by remoteRecId, and its completion event is
     * DownloadCompleted.
     */
    Object u3d_downloadVoice(JSONObject jsonObject) {
        try {
            String remoteRecId = jsonObject.getString("remoteRecId");
            IxriZaMsgVoice.download(remoteRecId, new MsgVoiceCallback.OnCompleteListener() {
                @Override
                public void onComplete(boolean isSuccessful, String localRecId, String remoteRecId) {
                    HashMap data = new HashMap();
                    data.put("finished", isSuccessful);
                    data.put("localIdentifier", localRecId);
                    data.put("remoteIdentifier", remoteRecId);
                    sendMsgVoiceCallback("DownloadCompleted", data);
                }
            });
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Toggles playback of a local record. Progress arrives as PlayOrStopProgress events that carry
     * decibel and timeInterval, the same keys as capture progress.
     */
    Object u3d_playOrStopVoice(JSONObject jsonObject) {
        try {
            String localRecId = jsonObject.getString("localRecId");
            IxriZaMsgVoice.playOrStop(localRecId, new MsgVoiceCallback.OnProgressListener() {
                @Override
                public void onProgress(float decibel, int timeInterval) {
                    HashMap data = new HashMap();
                    data.put("decibel", decibel);
                    data.put("timeInterval", timeInterval);
                    sendMsgVoiceCallback("PlayOrStopProgress", data);
                }
            });
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Returns 0 rather than null to the Unity caller.
     */
    Object u3d_stopPlayVoice() {
      IxriZaMsgVoice.stopPlay();
      return 0;
    }

    /**
     * Returns the SDK duration, or 0 when localRecId is missing or getDuration throws. Unity
     * therefore cannot tell a failed lookup from a zero-length record by the value alone.
     */
    Object u3d_getVoiceDuration(JSONObject jsonObject) {
        try {
            String localRecId = jsonObject.getString("localRecId");
            return IxriZaMsgVoice.getDuration(localRecId);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Several inputs end without calling the SDK or sending CleanCacheCompleted: a missing
     * "localRecIds" array, an empty one, or a non-string element, where the cast throws
     * ClassCastException. Exceptions in this method are not logged.
     */
    Object u3d_cleanMsgVoiceCache(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("localRecIds");
            if (jsonArray == null || jsonArray.length() <= 0) {
                return null;
            }

            ArrayList<String> localRecIds = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String localRecId = (String) jsonArray.opt(i);
                // Empty ids are dropped, so an array holding only empty strings still reaches
                // cleanRecordsCache, with an empty list.
                if (!TextUtils.isEmpty(localRecId)) {
                    localRecIds.add(localRecId);
                }
            }
            IxriZaMsgVoice.cleanRecordsCache(localRecIds, new MsgVoiceCallback.OnCleanCacheListener() {
                @Override
                public void onComplete(boolean isSuccessful) {
                    HashMap data = new HashMap();
                    data.put("isSuccess", isSuccessful);
                    sendMsgVoiceCallback("CleanCacheCompleted", data);
                }
            });
        } catch (Exception e) {
        }
        return null;
    }

    Object u3d_cleanAllMsgVoiceCache() {
        try {
            IxriZaMsgVoice.cleanAllRecords(new MsgVoiceCallback.OnCleanCacheListener() {
                @Override
                public void onComplete(boolean isSuccessful) {
                    HashMap data = new HashMap();
                    data.put("isSuccess", isSuccessful);
                    sendMsgVoiceCallback("CleanAllCacheCompleted", data);
                }
            });
        } catch (Exception e) {
        }
        return null;
    }

    Object u3d_getAllMsgVoiceCache() {
        try {
            // The size reported by the listener is passed on unchanged, as a long under
            // "cacheSize".
            IxriZaMsgVoice.getRecordsCacheSize(new MsgVoiceCallback.OnGetCacheSizeListener() {
                @Override
                public void onComplete(long l) {
                    HashMap data = new HashMap();
                    data.put("cacheSize", l);
                    sendMsgVoiceCallback("GetAllCacheCompleted", data);
                }
            });
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Every voice event goes to Unity under code 900 as a map of action and data. For example, a
     * capture failure with code 3 becomes {action: "CaptureFailed", data: {code: 3}}.
     */
    private void sendMsgVoiceCallback(String actionType, HashMap data) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("action", actionType);
        args.put("data", data);
        OneMTSDKUnityBridge.nativeCallbackUnity(900, args);
    }
}
