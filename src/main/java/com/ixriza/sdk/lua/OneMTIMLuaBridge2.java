/*
 * Exposes static entry points that a Lua layer calls with a JSON request string; they read the
 * fields under the "args" key and forward them to the IM SDK. Each public method reports through
 * responseSuccess or responseFail. Methods that read args return the parameter message for a
 * missing or empty required field and the crash message when parsing throws. Work on chat
 * fragments is posted to a handler, either ChatManager's main handler or one on the main looper. A
 * success result therefore means only that the request was accepted, and errors inside the posted
 * work are printed, not returned. lua_init starts the IM SDK, and lua_setGameUid hands the game
 * uid to its init.
 */
package com.ixriza.sdk.lua;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.chat.IShareMessageCallBack;
import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.ui.share.CallBack;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.OneMTIMSDK;
import com.ixriza.im.entry.OneMTIMSDKTEST;
import com.ixriza.im.game.IMLuaBridgeProxy;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.IxriZaCore;

import org.json.JSONObject;

public class OneMTIMLuaBridge2 {

    /**
     * Values of chatUIType in lua_startChatUI. Only 1 and 2 are checked, so 0 and any other number
     * open the conversation list.
     */
    public static final int CHATUI_TYPE_LIST=0;
    public static final int CHATUI_TYPE_SINGLE=1;
    public static final int CHATUI_TYPE_GROUP=2;
    /**
     * Messages handed to responseFail: the first for exceptions while parsing, the second for a
     * missing or empty required field.
     */
    public static String OMTResponseFailCash = "It's crash";
    public static String OMTResponseFailParameters = "Invalid parameter";
    /**
     * lua_init compares the running application's package with this name and skips IM init on a
     * match.
     */
    private static final String samplePackageName = "com.ixriza.sdk.sample";

    /**
     * OneMTIM.lua_init()
     */
    public static String lua_init(String json) {
        Log.e("OneMTIM","lua_init");
        // The method returns success whether init is skipped, runs, or throws. A failure thrown by
        // initIM is only printed.
        if(!samplePackageName.equals(AppUtil.getPackageName(IxriZaCore.getApplication()))){
            try {
                // The init callback only logs completion or failure, and the IM callbacks
                // registered here do nothing with the events they receive.
                OneMTIMSDK.initIM(IxriZaCore.getApplication(),new OneMTIMSDK.IIMInitCallback() {
                    @Override
                    public void onComplete() {
                        Log.e("OneMTIM","lua_init:onComplete");
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        Log.e("OneMTIM","lua_init:onFailure");
                    }
                }, new OneMTIMSDK.IMCallback() {
                    @Override
                    public void onPortraitClick(JSONObject jsonObject) {
                    }

                    @Override
                    public void onLatestMessage(JSONObject jsonObject) {
                    }

                    @Override
                    public void onUnreadMessageCount(JSONObject jsonObject) {
                    }

                    @Override
                    public void onMessageItemClick(JSONObject jsonObject) {
                    }

                    @Override
                    public void onParseMsgContent(JSONObject jsonObject) {
                    }

                    @Override
                    public void onUIChanged(boolean b) {
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return responseSuccess("");
    }


    /**
     * OneMTIM.lua_startChatUI()
     * {"method":"lua_startChatUI","args":{"chatUIType":0,"targetId":""}}
     */
    public static String lua_startChatUI(String json) {
        Log.e("OneMTIM","lua_startChatUI:json="+json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // args may be a nested object or a string holding JSON. getString returns a nested
            // object as its JSON text, which is parsed again below.
            String args = "";
            if (jsonObject.has("args")) {
                args = jsonObject.getString("args");
            }
            if (TextUtils.isEmpty(args)) {
                return responseFail(OMTResponseFailParameters);
            }
            JSONObject argsJsonObject = new JSONObject(args);
            // chatUIType defaults to 0 (the conversation list) and targetId to an empty string
            // when absent, so {"args":{}} still opens the list.
            int chatUIType = 0;
            if (argsJsonObject.has("chatUIType")) {
                chatUIType = argsJsonObject.getInt("chatUIType");
            }
            String targetId = "";
            if (argsJsonObject.has("targetId")) {
                targetId = argsJsonObject.getString("targetId");
            }
            // No extra message is passed. Example: {"args":{"chatUIType":1,"targetId":"abc"}}
            // leads to chatTargetId("1","abc",null). lua_shareMessage catches its own errors, so
            // failures there still return success here.
            lua_shareMessage(chatUIType,targetId,null);
        } catch (Throwable e) {
            e.printStackTrace();
            // Reached when json or args is not valid JSON, or when chatUIType cannot be read as an
            // integer.
            return responseFail(OMTResponseFailCash);
        }
        return responseSuccess("");
    }

    /**
     *
     * @param chatUIType 0:list,1:单聊,2:群聊
     * @param targetId 目标id
     * @param message 附加内容
     */
    private static void lua_shareMessage(int chatUIType,String targetId,String message){
        Log.e("OneMTIM","lua_shareMessage:chatUIType="+chatUIType+"&targetId="+targetId+"&extra="+message);
        try{
            // Types 1 and 2 take the same call and pass the type as its decimal string. Any other
            // value, including a negative one, opens the conversation list. The chat calls run on
            // the caller's thread, while the list is posted to ChatManager's main handler.
            if(chatUIType==CHATUI_TYPE_SINGLE){
                //私聊
                IMLuaBridgeProxy.chatTargetId(String.valueOf(chatUIType),targetId,message);

            }else if(chatUIType == CHATUI_TYPE_GROUP){
                //群聊
                IMLuaBridgeProxy.chatTargetId(String.valueOf(chatUIType),targetId,message);
            }else{
                //对话列表
                ChatManager.Instance().getMainHandler().post(()->{
                    IMLuaBridgeProxy.gotoIMFragment(null);
                });
            }
        }catch(Throwable t){
            // Errors are printed only, and the caller gets no failure signal.
            t.printStackTrace();
        }
    }

    /**
     * OneMTIM.lua_parsedMessageContent()
     * {"method":"lua_parsedMessageContent","args":{"messageUid":"vt_mesgId","showContent":""}}
     * messageUid为"<target>_<数字id>"（以最后一个"_"分隔）；showContent为要展示的内容
     */
    public static String lua_parsedMessageContent(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            String args = "";
            if (jsonObject.has("args")) {
                args = jsonObject.getString("args");
            }
            if (TextUtils.isEmpty(args)) {
                return responseFail(OMTResponseFailParameters);
            }
            JSONObject argsJsonObject = new JSONObject(args);
            String messageUid = "";
            if (argsJsonObject.has("messageUid")) {
                messageUid = argsJsonObject.getString("messageUid");
            }
            // Both messageUid and showContent are required. An empty value for either gives the
            // parameter failure before any split is tried.
            if(TextUtils.isEmpty(messageUid)){
                return responseFail(OMTResponseFailParameters);
            }
            String showContent = "";
            if (argsJsonObject.has("showContent")) {
                showContent = argsJsonObject.getString("showContent");
            }
            if(TextUtils.isEmpty(showContent)){
                return responseFail(OMTResponseFailParameters);
            }
            // "<target>_<uid>": split at the last "_" (targets such as "world_7" hold one). A uid
            // without "_" or with a non-numeric last part throws and is reported as a crash.
            int cut = messageUid.lastIndexOf("_");
            // Example: "world_7_123" has its last "_" at index 7, so the target is "world_7" and
            // the id is 123.
            OneMTIMSDK.parseMsgContentCallBack(messageUid.substring(0,cut),Long.valueOf(messageUid.substring(cut+1)),showContent);
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    /**
     * OneMTIM.lua_setChatUIStatus()
     * status ：取值show&hidden
     */
    public static String lua_setChatUIStatus(String json) {
        Log.e("OneMTIM","lua_setChatUIStatus"+":json="+json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            String args = "";
            if (jsonObject.has("args")) {
                args = jsonObject.getString("args");
            }
            if (TextUtils.isEmpty(args)) {
                return responseFail(OMTResponseFailParameters);
            }
            JSONObject argsJsonObject = new JSONObject(args);
            String status = "";
            if (argsJsonObject.has("status")) {
                status = argsJsonObject.getString("status");
            }
            // Only "show" and "hidden" change the UI, and the match is exact and case-sensitive.
            // Any other non-empty status is accepted, returns success and does nothing.
            if (TextUtils.isEmpty(status)) {
                return responseFail(OMTResponseFailParameters);
            }
            // status is reassigned above, so the lambda needs this effectively final copy.
            String finalStatus = status;
            // Runs later on ChatManager's main handler. The game activity must be a
            // FragmentActivity; otherwise the cast throws inside the runnable and is printed,
            // after the caller has already received success.
            ChatManager.Instance().getMainHandler().post(()-> {
                try{
                    if (TextUtils.equals(finalStatus, "show")) {
                        IMIntentUtil.showAllIMFragment((FragmentActivity) IxriZaCore.getGameActivity());
                    } else if (TextUtils.equals(finalStatus, "hidden")) {
                        IMIntentUtil.hideAllIMFragment((FragmentActivity) IxriZaCore.getGameActivity());
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
        return responseSuccess("");
    }

    /**
     * OneMTIM.lua_destroyChatUI()
     */
    public static String lua_destroyChatUI( String json) {
        Log.e("OneMTIM","lua_destroyChatUI");
        // json is not read. The destroy is posted and its errors are printed inside the runnable,
        // so this method returns the success result in every case.
        ChatManager.Instance().getMainHandler().post(()-> {
            try{
                IMIntentUtil.destroyAllUIFragment((FragmentActivity) IxriZaCore.getGameActivity());
            }catch (Throwable e){
                e.printStackTrace();
            }
        });
        return responseSuccess("");
    }

    /**
     * OneMTIM.lua_setGameUid()
     * @param json {"method":"lua_setGameUid","args":{"gameUid":"12345678"}}
     */
    public static String lua_setGameUid(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String args = "";
            if (jsonObject.has("args")) {
                args = jsonObject.getString("args");
            }
            if (TextUtils.isEmpty(args)) {
                return responseFail(OMTResponseFailParameters);
            }
            JSONObject argsJsonObject = new JSONObject(args);
            String gameUid = "";
            if (argsJsonObject.has("gameUid")) {
                gameUid = argsJsonObject.getString("gameUid");
            }
            // A missing or empty gameUid gives the parameter failure. The value is then copied
            // into newUid so the posted runnable can use it.
            if (TextUtils.isEmpty(gameUid)) {
                return responseFail(OMTResponseFailParameters);
            }
            Log.e("OneMTIM", "setGameUid="+gameUid);
            final String newUid = gameUid;
            // A new Handler on the main looper runs the init instead of ChatManager's handler. The
            // init happens after this method has returned, so a success result does not mean the
            // init went through.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(()->{
                // Outside the release environment the test init takes placeholder app
                // credentials; in release initIM logs the uid in with the app's own.
                if(!OneMTIMSDKTEST.isReleaseEnv()){
                    OneMTIMSDKTEST.testInitIM("YOUR_APP_ID","YOUR_APP_KEY",newUid, new OneMTIMSDK.IMCallback(){
                        @Override
                        public void onUIChanged(boolean b) {

                        }

                        @Override
                        public void onPortraitClick(JSONObject jsonObject) {

                        }

                        @Override
                        public void onLatestMessage(JSONObject jsonObject) {

                        }

                        @Override
                        public void onUnreadMessageCount(JSONObject jsonObject) {

                        }

                        @Override
                        public void onMessageItemClick(JSONObject jsonObject) {

                        }

                        @Override
                        public void onParseMsgContent(JSONObject jsonObject) {

                        }
                    });
                }else{
                    OneMTIMSDKTEST.initIM(newUid, new OneMTIMSDK.IMCallback(){
                        @Override
                        public void onUIChanged(boolean b) {

                        }

                        @Override
                        public void onPortraitClick(JSONObject jsonObject) {

                        }

                        @Override
                        public void onLatestMessage(JSONObject jsonObject) {

                        }

                        @Override
                        public void onUnreadMessageCount(JSONObject jsonObject) {

                        }

                        @Override
                        public void onMessageItemClick(JSONObject jsonObject) {

                        }

                        @Override
                        public void onParseMsgContent(JSONObject jsonObject) {

                        }
                    });
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
        return responseSuccess("");
    }

    /**
     * lua调用 OneMTIM.lua_shareChatUI(json)
     * 打开分享选择列表
     */
    public static String lua_shareChatUI(String json) {
        try {
            // 校验参数格式
            new JSONObject(json);
            ChatManager.Instance().getMainHandler().post(()-> {
                try{
                    FragmentActivity activity = (FragmentActivity) IxriZaCore.getGameActivity();
                    Bundle extras = new Bundle();
                    // An AIDL Binder stub is how the share list fragment reports its result
                    // through gameUid. Here that result is logged.
                    IShareMessageCallBack.Stub listener = new IShareMessageCallBack.Stub() {
                        @Override
                        public void gameUid(String msg) throws RemoteException {
                            Log.e("OneMTIM_SHARE_CALLBACK","gameUid="+msg);
                            try {
                                new JSONObject(msg);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    };
                    // The stub is wrapped in the Parcelable CallBack so it can travel in the
                    // fragment's bundle under the key "callback".
                    extras.putParcelable("callback",new CallBack(listener));
                    IMIntentUtil.startShareSelectListFragment(activity,extras);
                }catch (Throwable e){
                    e.printStackTrace();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail("");
        }
        return responseSuccess("");
    }

    /**
     *  OneMTIM.lua_registerPortraitCallback(json)
     *  json:{"method":"lua_registerPortraitCallback"}
     */
    public static String lua_registerPortraitCallback(String json){
        try {
            // TODO: 注册头像回调
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
        return responseSuccess("");
    }

    /**
     * OneMTIM.lua_registerLatestMessagesCallback() 注册获得到最新消息的回调
     */
    public static String lua_registerLatestMessagesCallback(String json){
        try {
            // TODO: 注册获得到最新消息的回调
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
        return responseSuccess("");

    }

    /**
     * OneMTIM.lua_registerUnreadMessageCountCallback(json) 注册让上层获得到收到的消息数量的回调函数
     */
    public static String lua_registerUnreadMessageCountCallback(String json){
        try {
            // TODO: 注册让上层获得到收到的消息数量的回调函数
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
        return responseSuccess("");
    }

    /**
     * OneMTIM.lua_registerDidSelectMessageItemCallback(json) 注册让上层获得到点击了消息的回调函数
     */
    public static String lua_registerDidSelectMessageItemCallback(String json){
        try {
            // TODO: 注册让上层获得到点击了消息的回调函数
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
        return responseSuccess("");
    }


    /**
     * OneMTIM.lua_registerParseMessageContentCallback(json)
     */
    public static String lua_registerParseMessageContentCallback(String json){
        try {
            // TODO: 注册让上层解析自定义消息后数据的回调
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
        return responseSuccess("");
    }




    private static String responseFail(String msg) {
        return "";
    }

    private static String responseSuccess(Object message) {
        return "";
    }

}
