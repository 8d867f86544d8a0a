/*
 * Push module service, found through its ARouter path, that prepares push when the module is
 * initialised with the game activity. initModule creates the notification channel on Android 8.0
 * and above, hands the activity's launch intent to PushManager, and subscribes to EventBus. After
 * login, PushManager is marked ready and the token is registered. Game online and reconnect events
 * both ask it to handle pending messages, and every subscriber runs on the main thread.
 */
package com.ixriza.sdk.push.base;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.service.eventbus.GameOnlineEvent;
import com.ixriza.sdk.service.eventbus.GameRelineEvent;
import com.ixriza.sdk.service.eventbus.UserLoginedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/omt_sdk_push_base/init")
public class PushBaseModuleService implements IModuleService {
    @Override
    public void init(Context context) {
    }

    @Override
    public void initModule(Activity activity, SDKConfig sdkConfig) {
        // Channels exist only from API 26. createNotificationChannel with an existing id updates
        // that channel rather than adding a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = activity.getString(R.string.sdk_push_notification_channel_id);
            String channelName = activity.getString(R.string.sdk_push_notification_channel_name);
            android.app.NotificationManager manager = activity.getSystemService(android.app.NotificationManager.class);
            if (manager != null) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
            }
        }
        PushManager.getInstance().checkPushMessage(activity, activity.getIntent());

        // EventBus throws when the same subscriber registers twice, so this check lets initModule
        // run more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 登录成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserLoginedEvent event) {
        // Each login event, including a repeated one, marks the manager ready and then registers
        // the token again.
        PushManager.getInstance().markReady();
        PushManager.getInstance().registerPushToken();
    }

    /**
     * 游戏上线
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GameOnlineEvent event) {
        PushManager.getInstance().handlePendingMessage();
    }

    /**
     * 游戏重连
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GameRelineEvent event) {
        PushManager.getInstance().handlePendingMessage();
    }

}
