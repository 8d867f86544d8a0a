/*
 * Opens the FAQ screens with the activity held in OneMTSDKUnityBridge. Where a screen needs an id,
 * it is read from a JSON key, and a missing key is logged at debug level so nothing opens.
 * Unread-message counts go to Unity on channel 400.
 */
package com.ixriza.sdk.unity.bridge;

import com.ixriza.sdk.callback.social.message.OnFAQUnreadMessageCountListener;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.entry.OneMTFAQ;

import java.util.HashMap;

import org.json.JSONObject;

public class OneMTFAQBridge {

    Object u3d_showFAQ() {
        OneMTFAQ.showFAQ(OneMTSDKUnityBridge.activity);
        return null;
    }

    Object u3d_showMyIssues(JSONObject data) {
        try {
            // The entrance name is read from the "entry" key.
            String entrance = data.getString("entry");
            OneMTFAQ.showMyIssues(OneMTSDKUnityBridge.activity, entrance);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    Object u3d_showFAQSection(JSONObject data) {
        try {
            String sectionCode = data.getString("sectionCode");
            OneMTFAQ.showFAQSection(OneMTSDKUnityBridge.activity, sectionCode);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    Object u3d_showSingleFAQ(JSONObject data) {
        try {
            String code = data.getString("code");
            OneMTFAQ.showSingleFAQ(OneMTSDKUnityBridge.activity, code);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    Object u3d_setUnreadMessageBlock() {
        OneMTFAQ.setUnreadMessageListener(new OnFAQUnreadMessageCountListener() {
            @Override
            public void onUnreadMessageCountReceived(int c) {
                // Same payload shape as the community unread counts on 300, but sent on channel
                // 400, so Unity tells the two apart by channel.
                HashMap map = new HashMap(2);
                map.put("isSuccess", true);
                map.put("unreadCount", c);
                OneMTSDKUnityBridge.nativeCallbackUnity(400, map);
            }
        });
        return null;
    }
}
