/*
 * Opens the community screen, and forwards unread-message counts to Unity on channel 300 once the
 * listener is registered.
 */
package com.ixriza.sdk.unity.bridge;

import com.ixriza.sdk.callback.social.message.OnCommunityUnreadMessageCountListener;
import com.ixriza.sdk.entry.IxriZaCommunity;

import java.util.HashMap;

public class IxriZaCommunityBridge {

    Object u3d_showCommunity() {
        IxriZaCommunity.showCommunity(OneMTSDKUnityBridge.activity);
        return null;
    }

    Object u3d_registerCommunityUnreadMsgListener() {
        IxriZaCommunity
                .setUnreadMessageListener(new OnCommunityUnreadMessageCountListener() {
                    @Override
                    public void onUnreadMessageCountReceived(int c) {
                        // Each count update is sent as {"isSuccess":true,"unreadCount":c}; there
                        // is no failure case, so isSuccess is always true.
                        HashMap map = new HashMap(2);
                        map.put("isSuccess", true);
                        map.put("unreadCount", c);
                        OneMTSDKUnityBridge.nativeCallbackUnity(300, map);
                    }
                });
        return null;
    }
}
