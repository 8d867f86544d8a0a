package com.ixriza.sdk.push.base.model;

import com.ixriza.sdk.component.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class PushResInfo {
    // 点击推送消息的跳转链接
    private String url;
    // 协议
    private String protocol;
    // 参数Map
    private Map<String, String> params;

    public static PushResInfo parse(String link) {
        if (StringUtil.isEmpty(link)) {
            return null;
        }
        PushResInfo resInfo = new PushResInfo();
        resInfo.setUrl(link);
        String[] httpFormats = link.split("://");
        // Without "://" only the url is set and params stays null.
        if (httpFormats != null && httpFormats.length > 1) {
            resInfo.setProtocol(httpFormats[0]);
            String[] params = httpFormats[1].split("&");
            if (params != null) {
                Map<String, String> map = new HashMap<>();
                for (String param : params) {
                    // A pair with no value is dropped, and everything after a second "=" is lost,
                    // so "a=b=c" maps a to "b"; a repeated key keeps its last value.
                    String[] keyValue = param.split("=");
                    if (keyValue != null && keyValue.length > 1) {
                        map.put(keyValue[0], keyValue[1]);
                    }
                }
                resInfo.setParams(map);
            }
        }
        return resInfo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
