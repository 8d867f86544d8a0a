/*
 * Receives Firebase messages and token changes. Each data message is turned into a
 * ReceivedPushData from its "u" and "title" entries and passed to PushNotificationManager to post
 * a system notification. A new token is passed to PushManager with true as the second argument.
 */
package com.ixriza.sdk.push.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.push.base.PushManager;
import com.ixriza.sdk.push.base.PushNotificationManager;
import com.ixriza.sdk.push.base.model.ReceivedPushData;

import java.util.Map;

public class SdkFirebaseMessagingService extends FirebaseMessagingService {

    public SdkFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // NOTE: 只有app运行在后台才会展示通知消息
        if (!IxriZaCore.isAppRunningOnBackground()) {
            return;
        }

        Map<String, String> data = message.getData();

        if (data == null) return;

        // Missing keys are left unset rather than causing a failure, so a message with neither "u"
        // nor "title" still reaches notify.
        ReceivedPushData receivedPushData = new ReceivedPushData();
        if (data.containsKey("u")) {
            receivedPushData.setU(data.get("u"));
        }
        if (data.containsKey("title")) {
            receivedPushData.setTitle(data.get("title"));
        }

        // 显示系统通知栏
        PushNotificationManager.notify(receivedPushData);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        LogUtil.d("SdkFirebaseMessagingService|onNewToken");
        PushManager.getInstance().refreshToken(s, true);
    }
}
