/*
 * Builds one report event. The event name, the caller's params, the capture times and the device
 * identity go into a map. GsonHelper turns that map into JSON, which is wrapped in a new
 * EventModel with status 0 and no row id yet.
 */
package com.ixriza.ctk.device;

import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.model.DeviceModel;
import com.ixriza.ctk.model.EventModel;
import com.ixriza.ctk.settings.ConfigManager;
import com.ixriza.ctk.settings.GsonHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Packs one event as the report API's loglist item: what, cxt, when, tt, trace_time and whom
 * (device map plus the library's fixed params).
 */
public class EventFactory {

    public static EventModel createEvent(String what, Map<String, Object> params) {
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("what", what);
        // A null params map becomes an empty one, so cxt is always an object in the JSON.
        eventMap.put("cxt", params == null ? new HashMap<String, Object>() : params);
        long millis = System.currentTimeMillis();
        long seconds = TimeUtils2.millisToSeconds(millis);
        eventMap.put("when", seconds);
        // tt shifts the device clock by the configured time difference: when 100 with a diff of -3
        // gives tt 97.
        eventMap.put("tt", seconds + ConfigManager.getInstance().getTimeDiff());
        eventMap.put("trace_time", millis);
        Map<String, Object> whom = DeviceModel.getInstance().getDeviceModelMap();
        Map<String, Object> fixed = CTKLibrary.getInstance().getLogReportFixedParams();
        if (fixed != null) {
            // The fixed params are merged into the map DeviceModel returns, so on a key clash they
            // win over the device's own values.
            whom.putAll(fixed);
        }
        eventMap.put("whom", whom);

        EventModel eventModel = new EventModel();
        eventModel.setTimeMillis(millis);
        eventModel.setData(GsonHelper.getInstance().toJson(eventMap));
        eventModel.setStatus(0);
        eventModel.setWhatName(what);
        return eventModel;
    }
}
