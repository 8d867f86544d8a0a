/*
 * Passes avatar work from Unity to IxriZaAvatar: setup, capture, pick from gallery, report, latest
 * status and URL lookup. Capture and pick share handleSubmitAvatarCallback and channel 1400.
 * Reports answer on 1401 and status queries on 1402. On failure the error code goes in "resCode"
 * and the other fields are filled with empty or zero values, so Unity receives the same keys on
 * success and failure.
 */
package com.ixriza.sdk.unity.bridge;

import android.util.Log;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.portrait.IxriZaAvatar;
import com.ixriza.sdk.portrait.callback.GetLatestAvatarInfoCallback;
import com.ixriza.sdk.portrait.callback.OnReportAvatarCallback;
import com.ixriza.sdk.portrait.callback.OnSubmitAvatarCallback;
import com.ixriza.sdk.portrait.entity.GetLatestAvatarInfoResp;
import com.ixriza.sdk.portrait.entity.SubmitAvatarResp;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Unity-facing wrappers around IxriZaAvatar; results come back on channels 1400 to 1402.
 */
public class IxriZaAvatarBridge {

    Object u3d_initAvatar(JSONObject data) {
        try {
            // The crop size is read from "cropSize". If the key is missing or not an int, the
            // error is logged at debug level and init is not called.
            int cropSize = data.getInt("cropSize");
            IxriZaAvatar.init(cropSize);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    Object u3d_captureAvatar() {
        // Success is forwarded with resCode 0. An error is forwarded with a new, empty
        // SubmitAvatarResp and the SDK's error code. onUploading sends nothing, so Unity hears
        // only the final result.
        IxriZaAvatar.captureAvatar(OneMTSDKUnityBridge.activity, new OnSubmitAvatarCallback() {
            @Override
            public void onSuccess(SubmitAvatarResp submitAvatarResp) {
                handleSubmitAvatarCallback(submitAvatarResp, 0);
            }

            @Override
            public void onError(int errorCode) {
                handleSubmitAvatarCallback(new SubmitAvatarResp(), errorCode);
            }

            @Override
            public void onUploading() {

            }
        });
        return null;
    }

    Object u3d_pickAvatar() {
        // Uses the same callback handling and channel as capture, so Unity cannot tell from the
        // payload whether a picked or a captured avatar produced it.
        IxriZaAvatar.pickAvatar(OneMTSDKUnityBridge.activity, new OnSubmitAvatarCallback() {
            @Override
            public void onSuccess(SubmitAvatarResp submitAvatarResp) {
                handleSubmitAvatarCallback(submitAvatarResp,0);
            }

            @Override
            public void onError(int errorCode) {
                handleSubmitAvatarCallback(new SubmitAvatarResp(),errorCode);
            }

            @Override
            public void onUploading() {

            }
        });
        return null;
    }

    /**
     * A resCode of 0 means success, and only then are fields read from the response. Any other
     * code sends placeholders; for example, error 7 gives
     * {"resCode":7,"avatarUrl":"","status":0,"uploadTime":0,"frozenTimes":0}.
     */
    private void handleSubmitAvatarCallback(SubmitAvatarResp submitAvatarResp,int resCode){
        HashMap map = new HashMap(5);
        map.put("resCode", resCode);
        if(resCode==0){
            map.put("avatarUrl", submitAvatarResp.getAvatarUrl());
            map.put("status", submitAvatarResp.getStatus());
            map.put("uploadTime", submitAvatarResp.getUploadTime());
            map.put("frozenTimes", submitAvatarResp.getFrozenTimes());
        }
        else{
            map.put("avatarUrl", "");
            map.put("status", 0);
            map.put("uploadTime", 0);
            map.put("frozenTimes", 0);
        }
        OneMTSDKUnityBridge.nativeCallbackUnity(1400, map);
    }

    Object u3d_reportAvatarWithURL(JSONObject data) {
        try {
            // The avatar URL is read from the "url" key. A Throwable from the read or from
            // reportAvatar is logged with its stack trace, and then no 1401 callback is sent.
            String avatarUrl = data.getString("url");
            IxriZaAvatar.reportAvatar(avatarUrl, new OnReportAvatarCallback() {
                @Override
                public void onSuccess() {
                    HashMap map = new HashMap(1);
                    map.put("resCode", 0);
                    OneMTSDKUnityBridge.nativeCallbackUnity(1401, map);
                }

                @Override
                public void onError(int errorCode) {
                    HashMap map = new HashMap(1);
                    map.put("resCode", errorCode);
                    OneMTSDKUnityBridge.nativeCallbackUnity(1401, map);
                }
            });
        } catch (Throwable e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        return null;
    }

    Object u3d_getLastestAvatarInfo() {
        // Success sends resCode 0 with the server's status and upload time. An error sends the
        // code with zeros, so Unity always gets three keys.
        IxriZaAvatar.getLatestAvatarInfo(new GetLatestAvatarInfoCallback() {
            @Override
            public void onSuccess(GetLatestAvatarInfoResp getLatestAvatarInfoResp) {
                HashMap map = new HashMap(3);
                map.put("resCode", 0);
                map.put("status", getLatestAvatarInfoResp.getStatus());
                map.put("uploadTime", getLatestAvatarInfoResp.getUploadTime());
                OneMTSDKUnityBridge.nativeCallbackUnity(1402, map);
            }

            @Override
            public void onError(int errorCode) {
                HashMap map = new HashMap(3);
                map.put("resCode", errorCode);
                map.put("status", 0);
                map.put("uploadTime", 0);
                OneMTSDKUnityBridge.nativeCallbackUnity(1402, map);
            }
        });
        return null;
    }

    Object u3d_getAvatarURLWithPath(JSONObject data) {
        try {
            // The "url" key here holds a local file path. On any failure this method returns an
            // empty string rather than null.
            String filePath = data.getString("url");
            return IxriZaAvatar.getAvatarUrl(filePath);
        } catch (Throwable e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        return "";
    }
}
