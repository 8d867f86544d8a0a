/*
 * FAQ interface that forwards screen requests to the FAQ manager and the unread listener to the
 * shared unread-message manager. The section and single-FAQ screens pass the caller's code with
 * the fixed source tag "game", while showMyIssues passes the caller's chat id. Screen methods
 * return at once on a null activity, but the listener setter has no such check.
 * NoClassDefFoundError prints its stack trace, and other throwables are logged, so callers never
 * receive an exception.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;

import com.ixriza.sdk.callback.social.message.OnFAQUnreadMessageCountListener;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.social.faq.FAQManager;
import com.ixriza.sdk.social.message.UnreadMessageManager;

/**
 * FAQ相关接口
 */
public class OneMTFAQ {
    /**
     * 显示FAQ页面
     */
    public static void showFAQ(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            FAQManager.getInstance().showFAQH5Page(activity);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 根据指定的sectionCode显示Section详情页面
     */
    public static void showFAQSection(Activity activity, String sectionCode) {
        if (activity == null) {
            return;
        }
        try {
            // sectionCode is not checked here, so a null or empty code reaches the manager along
            // with the fixed "game" tag.
            FAQManager.getInstance().showFAQSectionWithCode(activity, sectionCode, "game");
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 根据指定的faqCode显示FAQ详情页面
     */
    public static void showSingleFAQ(Activity activity, String faqCode) {
        if (activity == null) {
            return;
        }
        try {
            // Same pattern as the section call: faqCode is passed unchecked with the fixed "game"
            // tag.
            FAQManager.getInstance().showSingleFAQWithCode(activity, faqCode, "game");
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 显示我的问题
     */
    public static void showMyIssues(Activity activity, String chatId) {
        if (activity == null) {
            return;
        }
        try {
            // chatId is passed on unchanged, including null; no source tag is added for this
            // screen.
            FAQManager.getInstance().showMyIssues(activity, chatId);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 设置FAQ未读消息的监听实例
     */
    public static void setUnreadMessageListener(OnFAQUnreadMessageCountListener listener) {
        try {
            // This sets the FAQ listener on the same manager the community interface uses. The two
            // listeners are set through separate setters.
            UnreadMessageManager.getInstance().setOnFAQUnreadMessageCountListener(listener);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }
}
