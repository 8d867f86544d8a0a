/*
 * Connects Unity to the in-game chat SDK, the share picker and the marquee widget. The u3d_
 * methods read their JSON arguments, call OneMTIMSDK, IMIntentUtil, IMLuaBridgeProxy or
 * IxriZaMarquee, and always return null. SDK events come back through the static callback
 * registered in u3d_initIMSDK and through the share Binder stub. Each event becomes a map sent
 * with nativeCallbackUnity under a code from 1300 to 1306, so u3d_initIMSDK has to run before any
 * callback event can arrive. Fragment work casts the game activity to FragmentActivity, and some
 * calls post to the ChatManager main handler while others run on the caller's thread.
 */
package com.ixriza.sdk.unity.bridge;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.chat.IShareMessageCallBack;
import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.ui.share.CallBack;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.OneMTIMSDK;
import com.ixriza.im.game.IMLuaBridgeProxy;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.widgets.IxriZaMarquee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneMTIMBridge {

    /**
     * The field is static, so this one instance is what u3d_initIMSDK registers for every bridge
     * instance. Each handler turns SDK JSON into a flat map sent under its own code, and absent
     * optional keys default to "", 0 or false instead of failing.
     */
    private static OneMTIMSDK.IMCallback callback = new OneMTIMSDK.IMCallback() {
        @Override
        public void onLatestMessage(JSONObject obj) {
            try {
                // The message fields sit in a nested "message" object, and without it
                // getJSONObject throws and no 1303 event is sent. needClear, by contrast, is read
                // from the outer object.
                JSONObject message = obj.getJSONObject("message");
                String targetId = "";
                if (message.has("targetId")) {
                    targetId = message.getString("targetId");
                }
                // 聊天类型
                int chatUIType = 0;
                if (message.has("chatUIType")) {
                    chatUIType = message.getInt("chatUIType");
                }
                String msgContent = "";
                if (message.has("content")) {
                    msgContent = message.getString("content");
                }
                // 聊天框名称
                String msgName = "";
                if (message.has("name")) {
                    msgName = message.getString("name");
                }

                boolean needClear = false;
                if (obj.has("needClear")) {
                    needClear = obj.getBoolean("needClear");
                }
                Map<String, Object> args = new HashMap<>(5);
                args.put("targetId", targetId);
                args.put("chatUIType", chatUIType);
                args.put("content", msgContent);
                args.put("name", msgName);
                args.put("needClear", needClear);
                OneMTSDKUnityBridge.nativeCallbackUnity(1303, args);
            } catch (JSONException ex) {
                LogUtil.e(Log.getStackTraceString(ex));
            }
        }

        @Override
        public void onParseMsgContent(JSONObject obj) {
            try {
                String content = "";
                if (obj.has("content")) {
                    content = obj.getString("content");
                }
                String messageId = "";
                // The SDK key "messageUid" ("<target>_<uid>") is renamed to "messageId" for Unity,
                // which hands it back to u3d_parsedMessageContent.
                if (obj.has("messageUid")) {
                    messageId = obj.getString("messageUid");
                }
                Map<String, Object> args = new HashMap<>(2);
                args.put("content", content);
                args.put("messageId", messageId);
                OneMTSDKUnityBridge.nativeCallbackUnity(1300, args);
            } catch (JSONException ex) {
                LogUtil.e(Log.getStackTraceString(ex));
            }
        }

        @Override
        public void onMessageItemClick(JSONObject obj) {
            String clickContent = "";
            try {
                // An absent content key is sent as an empty string under 1301.
                if (obj.has("content")) {
                    clickContent = obj.getString("content");
                }
                Map<String, Object> args = new HashMap<>(1);
                args.put("content", clickContent);
                OneMTSDKUnityBridge.nativeCallbackUnity(1301, args);
            } catch (JSONException ex) {
                LogUtil.e(Log.getStackTraceString(ex));
            }
        }

        @Override
        public void onUnreadMessageCount(JSONObject obj) {
            try {

                // 未读消息个数
                int count = 0;
                // An absent count is sent as 0.
                if (obj.has("count")) {
                    count = obj.getInt("count");
                }
                Map<String, Object> args = new HashMap<>(1);
                args.put("count", count);
                OneMTSDKUnityBridge.nativeCallbackUnity(1302, args);

            } catch (JSONException ex) {
                LogUtil.e(Log.getStackTraceString(ex));
            }
        }

        @Override
        public void onPortraitClick(JSONObject obj) {
            try {

                String gameUid = "";
                if (obj.has("gameUid")) {
                    gameUid = obj.getString("gameUid");
                }
                String serverId = "";
                if (obj.has("serverId")) {
                    serverId = obj.getString("serverId");
                }
                // A capacity of 2 with load factor 1.0 lets both entries fit without the table
                // resizing.
                Map<String, Object> args = new HashMap<>(2, 1.0F);
                args.put("gameUid", gameUid);
                args.put("serverId", serverId);

                OneMTSDKUnityBridge.nativeCallbackUnity(1304, args);
            } catch (JSONException ex) {
                LogUtil.e(Log.getStackTraceString(ex));
            }

        }
        @Override
        public void onUIChanged(boolean isVisible) {

                // Sent under 1306 with no JSON parsing, so this handler has no failure path.
                Map<String, Object> args = new HashMap<>(1);
                args.put("visible",isVisible);
                OneMTSDKUnityBridge.nativeCallbackUnity(1306, args);
        }
    };

    Object u3d_initIMSDK() {
        try {
            // The init outcome is only logged, and Unity receives no event for either success or
            // failure.
            OneMTIMSDK.initIM(IxriZaCore.getApplication(), new OneMTIMSDK.IIMInitCallback() {
                @Override
                public void onComplete() {
                    Log.e("OneMTIM", "unity_init:onComplete");
                }

                @Override
                public void onFailure(String code, String msg) {
                    Log.e("OneMTIM", "unity_init:onFailure");
                }
            }, callback);
        } catch (Throwable ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
        return null;
    }

    Object u3d_startChatUI() {
        try {
            // The fragment is started from the ChatManager main handler. The try covers only the
            // post, and the FragmentActivity cast runs later inside the lambda.
            ChatManager.Instance().getMainHandler().post(() -> {
                Bundle bundle = new Bundle();
                IMIntentUtil.startIMFragment((FragmentActivity) IxriZaCore.getGameActivity(), bundle);
            });

        } catch (Throwable ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
        return null;
    }

    Object u3d_startChatUIWithAnimated(JSONObject jsonObject) {
        try {
            // Unlike u3d_startChatUI, this runs on the caller's thread without posting.
            IMIntentUtil.showAllIMFragment((FragmentActivity) IxriZaCore.getGameActivity());
        } catch (Throwable ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
        return null;
    }


    Object u3d_startDetailChatUI(JSONObject jsonObject) {
        try {
            int type = 0;
            if (jsonObject.has("type")) {
                type = jsonObject.getInt("type");
            }
            String targetId = "";
            if (jsonObject.has("targetId")) {
                targetId = jsonObject.getString("targetId");
            }
            // type is passed as a decimal string, so type 2 becomes "2". The defaults are type 0
            // and targetId "", and the third argument is null.
            IMLuaBridgeProxy.chatTargetId(String.valueOf(type), targetId, null);
        } catch (Throwable ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
        return null;
    }


    Object u3d_hideChatUIWithAnimated(JSONObject jsonObject) {
        try {
            IMIntentUtil.hideAllIMFragment((FragmentActivity) IxriZaCore.getGameActivity());
        } catch (Throwable ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
        return null;
    }

    Object u3d_destroyChatUI() {

        // Here the try sits inside the posted lambda, so a cast or destroy failure on the handler
        // thread is logged.
        ChatManager.Instance().getMainHandler().post(() -> {
            try {
                IMIntentUtil.destroyAllUIFragment((FragmentActivity) IxriZaCore.getGameActivity());
            } catch (Throwable e) {
                LogUtil.e(Log.getStackTraceString(e));
            }

        });

        return null;
    }

    Object u3d_offline() {
        try {
            OneMTIMSDK.offline((FragmentActivity) IxriZaCore.getGameActivity());
        } catch (Throwable ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
        return null;
    }

    Object u3d_shareChatUI() {
        // Opens the share picker from the main handler. The selection comes back across a Binder
        // stub, wrapped in a parcelable CallBack stored under "callback" in the fragment's
        // arguments.
        ChatManager.Instance().getMainHandler().post(() -> {
            try {
                FragmentActivity activity = (FragmentActivity) IxriZaCore.getGameActivity();
                Bundle bundle = new Bundle();
                bundle.putParcelable("callback", new CallBack(new IShareMessageCallBack.Stub() {
                    @Override
                    public void gameUid(String s) throws RemoteException {
                        Log.e("OneMTIM_SHARE_CALLBACK", "gameUid=" + s);
                        try {
                            // The string given to gameUid is parsed as JSON and must hold targetId
                            // and an integer type. For {"targetId":"u42","type":1}, Unity gets
                            // code 1305 with targetId u42 and type 1, and a missing key is logged
                            // with no event sent.
                            JSONObject jsonObject = new JSONObject(s);
                            Map<String, Object> args = new HashMap<>(2);
                            args.put("targetId", jsonObject.getString("targetId"));
                            args.put("type", jsonObject.getInt("type"));
                            OneMTSDKUnityBridge.nativeCallbackUnity(1305, args);
                        } catch (Exception ex) {
                            LogUtil.e(Log.getStackTraceString(ex));
                        }
                    }
                }));

                IMIntentUtil.startShareSelectListFragment(activity, bundle);
            } catch (Throwable e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
        });
        return null;
    }

    Object u3d_parsedMessageContent(JSONObject jsonObject) {
        try {
            String messageId = "";
            String showContent = "";

            if (jsonObject.has("messageId")) {
                messageId = jsonObject.getString("messageId");
            }
            if (jsonObject.has("showContent")) {
                showContent = jsonObject.getString("showContent");
            }

            // Both values are required, so if either is empty the call is logged and dropped
            // without reaching the SDK.
            if (TextUtils.isEmpty(messageId)) {
                Log.e("OneMTIM", "messageId is empty");
                return null;
            }

            if (TextUtils.isEmpty(showContent)) {
                Log.e("OneMTIM", "showContent is empty");
                return null;
            }
            // messageId is "<target>_<uid>", for example "world_7_1700" gives target "world_7"
            // and message uid 1700. The split is made at the last underscore, so the target may
            // contain underscores. If there is no underscore, index is -1 and substring throws,
            // which is logged.
            int index = messageId.lastIndexOf("_");
            // The prefix goes to parseMsgContentCallBack as its first argument, and the suffix
            // goes through Long.parseLong as the second. A non-numeric suffix therefore throws
            // NumberFormatException, which is logged.
            String messageUid = messageId.substring(0, index);
            String messageTime = messageId.substring(index + 1);
            OneMTIMSDK.parseMsgContentCallBack(messageUid, Long.parseLong(messageTime), showContent);
        } catch (Throwable ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
        return null;
    }

    Object u3d_setShowExpandSwitch(JSONObject jsonObject) {
        try {
            // A missing or non-boolean isShow is logged, and setShowExpandSwitch is not called.
            OneMTIMSDK.setShowExpandSwitch(jsonObject.getBoolean("isShow"));
        } catch (Throwable ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
        return null;
    }

    Object u3d_setAlpha(JSONObject jsonObject) {
        try {
            // JSON numbers are read as double and narrowed to float, and the same applies to the
            // blur radius.
            OneMTIMSDK.setAlpha((float) jsonObject.getDouble("alpha"));
        } catch (Throwable ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
        return null;
    }

    Object u3d_setBlurRadius(JSONObject jsonObject) {
        try {
            OneMTIMSDK.setBlurRadius((float) jsonObject.getDouble("radius"));
        } catch (Throwable ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
        return null;
    }

    Object u3d_setShowBlackSwitch(JSONObject jsonObject) {
        try {
            OneMTIMSDK.setShowBlackSwitch(jsonObject.getBoolean("isShow"));
        } catch (Throwable ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
        return null;
    }

    Object u3d_setMarqueeConfig(JSONObject jsonObject) {
        try {
            // All five keys are required: getDouble or getInt throws on any missing one, and then
            // no configuration is applied.
            float speed = (float) jsonObject.getDouble("speed");
            int repeatCount = jsonObject.getInt("repeatCount");
            float originY = (float) jsonObject.getDouble("originY");
            float displayInterval = (float) jsonObject.getDouble("displayInterval");
            float dismissTimeInterval = (float) jsonObject.getDouble("dismissTimeInterval");

            // Not posted here: MarqueeManager posts to the main thread itself, and a second post
            // would let messages added right after this call arrive before the marquee exists.
            IxriZaMarquee.setMarqueeConfig((FragmentActivity) IxriZaCore.getGameActivity()
                    ,speed
                    ,repeatCount
                    ,originY
                    ,displayInterval
                    ,dismissTimeInterval);
        } catch (Throwable ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
        return null;
    }

    Object u3d_addMarqueeMessages(JSONObject jsonObject) {
        try {
            // Each element is cast to String, so a non-string element throws, and the whole batch
            // is dropped because the SDK is called only after the loop. Empty strings are kept
            // here, unlike in the product and voice id lists.
            JSONArray jsonArray = jsonObject.getJSONArray("messages");
            List<String> messages = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                messages.add((String) jsonArray.get(i));
            }

            IxriZaMarquee.addMarqueeMessages(messages);
        } catch (Throwable ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
        return null;
    }

    /**
     * This and the next two marquee calls have no try, so an exception from IxriZaMarquee
     * propagates to the Unity caller.
     */
    Object u3d_hiddenMarquee() {
        IxriZaMarquee.hideMarquee();
        return null;
    }

    Object u3d_showMarquee() {
        IxriZaMarquee.showMarquee();
        return null;
    }

    Object u3d_clearMarquee() {
        IxriZaMarquee.clearMarqueeMessages();
        return null;
    }
}
