/*
 * Forwards game and payment events from Unity to IxriZaReport. Methods with no arguments call the
 * matching report directly. Methods that take a JSONObject first read and convert their keys; any
 * failure is logged at debug level and the event is dropped. All of them return null to Unity.
 */
package com.ixriza.sdk.unity.bridge;

import com.google.gson.Gson;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.entry.IxriZaReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IxriZaEventReportBridge {

    Object u3d_reportFinishGuide() {
        IxriZaReport.reportFinishGuide();
        return null;
    }

    Object u3d_reportLevel(JSONObject data) {
        try {
            // The level arrives as an int and is reported as text; for example, {"level":12} is
            // reported as "12".
            int level = data.getInt("level");
            IxriZaReport.reportLevelUp(String.valueOf(level));
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    Object u3d_reportStartCheckout() {
        IxriZaReport.reportStartCheckOut();
        return null;
    }

    Object u3d_reportCancelPay() {
        IxriZaReport.reportCancelPay();
        return null;
    }

    Object u3d_reportPay(JSONObject data) {
        try {
            // The "purchase" value is passed on as the raw string, without parsing.
            String purchase = data.getString("purchase");
            IxriZaReport.reportPay(purchase);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    Object u3d_reportJoinGroup() {
        IxriZaReport.reportJoinGroup();
        return null;
    }

    Object u3d_reportAlliance() {
        IxriZaReport.reportAlliance();
        return null;
    }

    Object u3d_reportPvp() {
        IxriZaReport.reportPvp();
        return null;
    }

    Object u3d_reportEnterGameStore() {
        IxriZaReport.reportEnterGameStore();
        return null;
    }

    Object u3d_reportEnterGiftBagStore() {
        IxriZaReport.reportEnterGiftBagStore();
        return null;
    }

    Object u3d_reportGetGift() {
        IxriZaReport.reportGetGift();
        return null;
    }

    Object u3d_reportConsumerGold() {
        IxriZaReport.reportConsumerGold();
        return null;
    }

    Object u3d_reportShare() {
        IxriZaReport.reportShare();
        return null;
    }

    Object u3d_reportCustomEvent(JSONObject data) {
        try {
            String eventName = data.getString("eventName");
            // "parameters" must be a JSON string, not a nested object. Gson decodes it into a
            // HashMap, turning numbers into Double, so "{\"count\":3}" becomes {count=3.0}.
            String eventValue = data.getString("parameters");
            JSONArray channels = data.getJSONArray("platforms");
            Map values = new Gson().fromJson(eventValue, HashMap.class);
            List<String> reportChannels = new ArrayList<String>();
            for (int i = 0; i < channels.length(); i++) {
                // Each "platforms" entry is cast to String. A non-string entry throws, the catch
                // below logs it, and the event is not reported.
                reportChannels.add((String) channels.get(i));
            }
            IxriZaReport.report(eventName, values, reportChannels);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    Object u3d_OMTReportEvent(JSONObject data) {
        try {
            String eventName = data.getString("eventName");
            String eventValue = data.getString("parameters");
            // Decoded the same way as custom events, but with no list of target platforms.
            Map hashMap = new Gson().fromJson(eventValue, HashMap.class);
            IxriZaReport.logEvent(eventName, hashMap);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    Object u3d_OMTReportError(JSONObject data) {
        try {
            String eventName = data.getString("eventName");
            // The error text is read from "errorMsg" and passed on unchanged.
            String eventValue = data.getString("errorMsg");
            IxriZaReport.logError(eventName, eventValue);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }
}
