/*
 * Asks the server to translate a list of messages and hands back the parsed TranslationResult. The
 * message ids, a business type and a target id go through RequestMapFactory into a signed post.
 * The answer body is URL-decoded and parsed with Gson. Transport and server errors reach the
 * caller as onFailure, while an unreadable answer body is reported as onServerFailure with code
 * -3.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.chat.net.api.result.TranslationResult;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.IMLogUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TranslatApi {
    /**
     * messageUids must be non-null. Its toString is what gets sent, so ids 101 and 102 go out as
     * "[101, 102]".
     */
    public static void transientd(Context context, String targetId, Conversation conversation, List<Long> messageUids, final Callback<TranslationResult> callback){
        Map<String, Object> map = new HashMap<>();
        map.put("messageIds",messageUids.toString());
        String bizType;

        // A null or non-group conversation keeps the passed targetId and uses bizType "private". A
        // group replaces targetId with the group target and takes bizType from the group's extra
        // level data, or "" when that is absent.
        if(conversation == null || conversation.type != Conversation.ConversationType.Group){
            bizType = "private";
        }else{
            targetId = conversation.target;
            GroupInfo groupInfo = ChatManager.Instance().getGroupInfo(conversation.target, false);
            bizType = (groupInfo.groupTextVoiceLevelExtra != null) ? groupInfo.groupTextVoiceLevelExtra.bizType : "";
        }
        map.put("bizType",bizType);
        map.put("targetId",targetId);
        String paraString = RequestMapFactory.genMap(context, map);
        if(IMLogUtil.DEBUG){
            Log.e("OneMTIM","messageUids="+messageUids);
            Log.e("OneMTIM","paraString="+paraString);
        }
        OKHttpHelper.post(ApiConstants.API_TRANSLATE, paraString, new Callback<HttpResult>() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                if(IMLogUtil.DEBUG){
                    Log.e("OneMTIM","thread:"+Thread.currentThread().getName());
                }
                // A null result calls no callback method, so the caller hears nothing.
                if(httpResult != null){
                    String decodeData;
                    try {
                        String rspData = httpResult.getRspData();
                        if (TextUtils.isEmpty(rspData)) {
                            decodeData = "";
                        } else {
                            decodeData = URLDecoder.decode(rspData, "UTF-8");
                        }
                        if(IMLogUtil.DEBUG){
                            Log.e("OneMTIM","OneMTIM:rspData="+decodeData);
                        }
                        Gson gson = new Gson();
                        // An empty body decodes to "", which Gson parses to null, so it takes the
                        // -3 branch below. The result's own success flag is not checked before
                        // parsing.
                        TranslationResult extra = gson.fromJson(decodeData, TranslationResult.class);
                        if(extra != null){
                            if(callback != null){
                                callback.onSuccess(extra);
                            }
                        }else{
                            if(callback != null){
                                callback.onServerFailure("-3", "server back TranslationResult string exception");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(callback != null){
                            callback.onServerFailure("-3", "server back TranslationResult string exception");
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String message) {
                if(callback != null){
                    callback.onFailure(errorCode, message);
                }
            }

            @Override
            public void onServerFailure(String errorCode, String errorMessage) {
                if(callback != null){
                    callback.onFailure(errorCode, errorMessage);
                }
            }
        });
    }
}
