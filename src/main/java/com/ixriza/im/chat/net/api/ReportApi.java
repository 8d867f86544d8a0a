/*
 * Reports one message to the server. It gathers the message id, the app package name, a business
 * type and a target id, signs them through RequestMapFactory and posts them. When the server
 * accepts, the report time is recorded in ServerTimeManager and the caller gets onSuccess with a
 * bare Object. Both network and server failures reach the caller as onFailure.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.util.Log;

import com.ixriza.im.chat.cache.ServerTimeManager;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.IMLogUtil;

import java.util.HashMap;
import java.util.Map;

public class ReportApi {

    /***
     * 消息上报
     * @param context
     * @param messageid
     * @param callback
     */
    public static void report(Context context, Conversation conversation, long messageid, Callback callback){
        Map map = new HashMap();
        String packageName = context.getApplicationContext().getPackageName();
        if(IMLogUtil.DEBUG){
            Log.e("OneMTIM","packagename = "+packageName);
        }
        String bizType;
        String targetId;
        // Group chats report the group as target and take bizType from the group's extra level
        // data, or "" when that is absent. Any other type reports the current user's own id with
        // bizType "private".
        if(conversation.type == Conversation.ConversationType.Group){
            GroupInfo groupInfo = ChatManager.Instance().getGroupInfo(conversation.target, false);
            bizType = (groupInfo.groupTextVoiceLevelExtra != null) ? groupInfo.groupTextVoiceLevelExtra.bizType : "";
            targetId = conversation.target;
        }else{
            targetId = ChatManager.Instance().getUserId();
            bizType = "private";
        }
        map.put("messageId", messageid);
        map.put("packageName", packageName);
        map.put("bizType", bizType);
        map.put("targetId", targetId);
        String paraString = RequestMapFactory.genMap(context, map);
        if(IMLogUtil.DEBUG){
            Log.e("OneMTIM","messageid="+messageid);
            Log.e("OneMTIM","paraString="+paraString);
        }
        OKHttpHelper.post(ApiConstants.API_REPORT, paraString, new Callback<HttpResult>() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                if(IMLogUtil.DEBUG){
                    Log.e("OneMTIM","thread:"+Thread.currentThread().getName());
                }
                // A null result calls no callback method, so the caller hears nothing.
                if(httpResult != null){
                    boolean isSuccess = httpResult.isSuccess();
                    if(isSuccess){
                        // The local clock time is stored, and only after the server accepted the
                        // report.
                        ServerTimeManager.getInstance().setLastReportTime(System.currentTimeMillis());
                        if(callback != null){
                            callback.onSuccess(new Object());
                        }
                    }else{
                        if(callback != null){
                            callback.onFailure(httpResult.getRtnCode(), httpResult.getRtnMsg());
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
