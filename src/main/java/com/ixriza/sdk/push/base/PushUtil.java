/*
 * Helpers that classify action strings for PushDispatcher and probe the device. isSocialAction
 * compares an action against a fixed list of seven names, and isIMAction against one. Both
 * comparisons are case-sensitive. The device checks read a system property through the getprop
 * command, or compare Build.BRAND.
 */
package com.ixriza.sdk.push.base;

import android.text.TextUtils;

import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class PushUtil {
    private static String ACTION_GAME_INFO_CENTER = "GameInfoCenter";
    private static String ACTION_GAME_EVENT_CENTER = "GameEventCenter";
    private static String ACTION_GAME_MALL = "GameMall";
    private static String ACTION_GAME_MAIL_LIST = "GameMailList";
    private static String ACTION_SUPPORT_POST_DETAIL = "SupportPostDetail";
    private static String ACTION_QUESTION_ISSUE_DETAIL = "QuestionIssueDetail";
    private static String ACTION_QUESTION_PENDING_DETAIL = "QuestionPendingDetail";
    private static String ACTION_IM = "IM";

    /**
     * Membership here decides that PushDispatcher posts the action on the EventBus instead of
     * calling the app callback.
     */
    private static String[] SOCIAL_ACTIONS = new String[]{ACTION_GAME_INFO_CENTER, ACTION_GAME_EVENT_CENTER, ACTION_GAME_MALL, ACTION_GAME_MAIL_LIST, ACTION_SUPPORT_POST_DETAIL, ACTION_QUESTION_ISSUE_DETAIL, ACTION_QUESTION_PENDING_DETAIL};

    /**
     * Runs getprop and returns only the first output line. It returns null when the command or the
     * read fails.
     */
    public static String getSystemProperty(String propName) {
        Process lgProc = null;
        String line = null;
        BufferedReader reader = null;
        InputStreamReader is = null;
        try {
            lgProc = Runtime.getRuntime().exec("getprop " + propName);
            is = new InputStreamReader(lgProc.getInputStream());

            reader = new BufferedReader(is, 1024);
            line = reader.readLine();
            reader.close();
            return line;
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    IxriZaLogger.logError(ex);
                }
            }
        }

        return null;
    }

    /**
     * 是否是华为手机
     */
    public static boolean isHuaWeiEmui() {
        // True when the property has any non-empty value; null from a failed getprop counts as
        // false.
        String emuiApiLevel = getSystemProperty("ro.build.hw_emui_api_level");
        return !TextUtils.isEmpty(emuiApiLevel);
    }

    /**
     * 是否是乐视手机
     */
    public static boolean isLeEco() {
        String brand = android.os.Build.BRAND;
        // An exact, case-sensitive match on the brand string.
        return android.text.TextUtils.equals(brand, "LeEco");
    }

    /**
     * A null action returns false, since equals(null) is false for every entry.
     */
    static boolean isSocialAction(String action) {
        for (String action1 : SOCIAL_ACTIONS) {
            if (action1.equals(action)) {
                return true;
            }
        }
        return false;
    }

    static boolean isIMAction(String action) {
        return ACTION_IM.equals(action);
    }
}
