package com.ixriza.sdk.social.web.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixriza.sdk.core.util.GsonUtil;

import java.util.Map;

/**
 * One request from the page: the id the page matches the reply by, the request's own params
 * (kept as a raw JSON string, whether the page sent an object or a string) and the reply data.
 */
public class JsRequestDataWrapper {

    private String callbackId;
    private String params;
    private Map<String, Object> rspData;

    /**
     * Null when the text is not a JSON object.
     */
    public static JsRequestDataWrapper fromJson(String json) {
        JsonObject object = GsonUtil.parseToJsonObject(json);
        if (object == null) {
            return null;
        }
        try {
            JsRequestDataWrapper wrapper = new JsRequestDataWrapper();
            JsonElement id = object.get("callbackId");
            if (id != null && !id.isJsonNull()) {
                wrapper.callbackId = id.getAsString();
            }
            JsonElement params = object.get("params");
            if (params != null && !params.isJsonNull()) {
                wrapper.params = params.isJsonPrimitive() ? params.getAsString() : params.toString();
            }
            return wrapper;
        } catch (Exception e) {
            return null;
        }
    }

    public String getCallbackId() {
        return callbackId;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public Map<String, Object> getRspData() {
        return rspData;
    }

    public void setRspData(Map<String, Object> rspData) {
        this.rspData = rspData;
    }

    public String toJson() {
        return GsonUtil.toJsonStr(this);
    }
}
