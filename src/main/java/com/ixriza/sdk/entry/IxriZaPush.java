/*
 * Forwards push message handling and callback registration to the push-module singleton and
 * catches every throwable so none reaches the game. Neither method checks its arguments for null.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.push.base.PushCallback;
import com.ixriza.sdk.push.base.PushManager;

/**
 * 推送相关接口
 */
public class IxriZaPush {

    /**
     * 处理通知栏点击事件传过来的intent
     * @param activity 当前的activity
     * @param intent 通知栏点击的通知
     */
    public static void checkPushMessage(Activity activity, Intent intent) {
        try {
            // Activity and intent reach the manager unchanged, even when null.
            PushManager.getInstance().checkPushMessage(activity, intent);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 注册接收到推送消息的回调
     * @param callback 自定义回调接口
     */
    public static void registerDidReceiveMessageCallback(PushCallback callback){
        try {
            // Here NoClassDefFoundError is swallowed without a stack trace, so a failed class load
            // leaves the callback unregistered with no output.
            PushManager.getInstance().registerDidReceiveMessageCallback(callback);
        } catch (NoClassDefFoundError e) {
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }
}
