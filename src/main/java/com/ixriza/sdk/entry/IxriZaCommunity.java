/*
 * Static community interface that forwards to the social-module singletons. A NoClassDefFoundError
 * only prints its stack trace, and any other throwable goes to the SDK logger, so callers never
 * receive an exception.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;

import com.ixriza.sdk.callback.social.message.OnCommunityUnreadMessageCountListener;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.social.community.CommunityManager;
import com.ixriza.sdk.social.message.UnreadMessageManager;

/**
 * 论坛相关接口
 */
public class IxriZaCommunity {
    /**
     * 显示社区页面
     */
    public static void showCommunity(Activity activity) {
        // A null activity shows nothing and logs nothing.
        if (activity == null) {
            return;
        }
        try {
            CommunityManager.getInstance().showCommunityH5Page(activity);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 设置社区未读消息的监听实例
     */
    public static void setUnreadMessageListener(OnCommunityUnreadMessageCountListener listener) {
        try {
            // The listener goes to the same unread-message manager the FAQ interface uses, through
            // a separate community setter.
            UnreadMessageManager.getInstance().setOnCommunityUnreadMessageCountListener(listener);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }
}
