/*
 * Models a received push. The payload under "u", taken from a message JSON string or from an
 * extras Bundle, is parsed into message info, an optional image and a raw "custom" link. The
 * custom link becomes an action and data lazily, on the first getCustomInfo call, through
 * PushResInfo.parse, and the result is cached in customInfo. Parse failures are logged together
 * with their input instead of being thrown.
 */
package com.ixriza.sdk.push.base.model;

import android.os.Bundle;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushInfo {

    // 推送消息内容
    private String msgInfo;
    private String pushImage;
    private String custom;

    public static class CustomInfo {
        private String action;
        private String data;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    // NOTE: 整理custom资源后的数据
    private CustomInfo customInfo;

    public String getMsgInfo() {
        return msgInfo;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }

    public String getPushImage() {
        return pushImage;
    }

    public void setPushImage(String pushImage) {
        this.pushImage = pushImage;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public CustomInfo getCustomInfo() {
        if (customInfo == null && !StringUtil.isEmpty(custom)) {
            PushResInfo pushResInfo = PushResInfo.parse(custom);
            if (pushResInfo != null && pushResInfo.getParams() != null) {
                Map<String, String> params = pushResInfo.getParams();
                customInfo = new CustomInfo();
                customInfo.setAction(params.get("action"));
                customInfo.setData(params.get("data"));
            }
        }
        return customInfo;
    }

    /**
     * Empty input returns null. "custom" is required: if it is missing, getString throws, the
     * error is logged, and a PushInfo with every field null is returned rather than null. Because
     * custom is set first, a later failure, such as msginfo not being an object, still leaves
     * custom set. msginfo is stored back as its JSON text.
     */
    public static PushInfo fromU(String u) {
        if (StringUtil.isEmpty(u)) return null;

        PushInfo pushInfo = new PushInfo();
        try {
            JSONObject json = new JSONObject(u);
            pushInfo.setCustom(json.getString("custom"));
            if (json.has("pushImage")) pushInfo.setPushImage(json.getString("pushImage"));
            if (json.has("msginfo")) {
                pushInfo.setMsgInfo(json.getJSONObject("msginfo").toString());
            }
        } catch (Exception e) {
            Map<String, String> map = new HashMap<>();
            map.put("uJsonString", u);
            IxriZaLogger.logError(e, map);
        }
        return pushInfo;
    }


    /**
     * The message must be a JSON object whose "u" entry holds the inner payload. If the message is
     * not JSON or has no "u", the error is logged and null is returned.
     */
    public static PushInfo from(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            String u = jsonObject.getString("u");
            return fromU(u);
        } catch (Exception e) {
            Map<String, String> map = new HashMap<>();
            map.put("pushMessage", message);
            IxriZaLogger.logError(e, map);
            return null;
        }
    }

    /**
     * Returns null for a null bundle or one without "u". If "u" is present but not a string,
     * getString gives null, and fromU then returns null too.
     */
    public static PushInfo from(Bundle bundle) {
        if (bundle != null && bundle.containsKey("u")) {
            String u = bundle.getString("u");
            return fromU(u);
        }
        return null;
    }
}
