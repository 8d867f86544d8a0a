/*
 * Each public method names one event and passes its fields to report as alternating key and value
 * arguments; report packs them into a map for ReportProvider.
 */
package com.ixriza.im.chat.datareport;

import com.ixriza.sdk.core.provider.ReportProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat's analytics events, sent through the SDK's report service as business data.
 */
public class DataReportUtil {

    /**
     * Keys must be Strings or the cast throws. A repeated key keeps its last value, and a trailing
     * key with no value is dropped. Example: ("e", "a", 1, "b") sends {a=1}. The HashMap keeps no
     * argument order.
     */
    private static void report(String event, Object... keyValues) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            data.put((String) keyValues[i], keyValues[i + 1]);
        }
        // Any failure of the report service, errors included, is only printed, so analytics can
        // never break the chat call that reports.
        try {
            ReportProvider.reportBusinessData(event, data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void reportUserAuthentication(boolean success, String uid) {
        // The boolean goes as 1 or 0.
        report("im_user_authentication", "result", success ? 1 : 0, "imUid", uid);
    }

    /** flag 0: first connect (or a disconnect the community asked for), 1: later ones. */
    public static void reportLongconnection(int flag, int status, long time, String uid) {
        report("im_long_connection", "flag", flag, "status", status, "time", time, "imUid", uid);
    }

    public static void reportUserSettingClick(String uid, int type, int status) {
        report("im_user_setting_click", "imUid", uid, "type", type, "status", status);
    }

    public static void reportShareClick(String target, long messageUid, String content) {
        report("im_share_click", "target", target, "messageUid", messageUid, "content", content);
    }

    public static void reportTranslateclick(int type, long messageUid, String target) {
        report("im_translate_click", "type", type, "messageUid", messageUid, "target", target);
    }

    public static void reportRemovedblackList(String uid) {
        report("im_removed_black_list", "imUid", uid);
    }

    public static void reportRemovedbottonClick(String removedUid, String uid) {
        report("im_removed_button_click", "imUid", uid, "removedUid", removedUid);
    }
}
