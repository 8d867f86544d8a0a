package com.ixriza.sdk.social.gamesupport.lottery;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters of the lottery page.
 */
public class LotteryParameter {

    private final Map<String, String> params = new LinkedHashMap<>();

    public void setAppid(String appid) {
        params.put("appid", appid);
    }

    public void setDeviceid(String deviceid) {
        params.put("deviceid", deviceid);
    }

    public void setLang(String lang) {
        params.put("lang", lang);
    }

    public void setName(String name) {
        params.put("name", name);
    }

    public void setPlatform(String platform) {
        params.put("platform", platform);
    }

    public void setSid(String sid) {
        params.put("sid", sid);
    }

    public void setTime(String time) {
        params.put("time", time);
    }

    public void setUid(String uid) {
        params.put("uid", uid);
    }

    public void setGuid(String guid) {
        params.put("guid", guid);
    }

    public void setCodes(String codes) {
        params.put("codes", codes);
    }

    /**
     * "?k=v&k=v..." of the parameters set, in the order set; null values are left out. Values
     * go as given (name is URL-encoded by the caller).
     */
    public String toPrames() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            builder.append(builder.length() == 0 ? '?' : '&').append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }
}
