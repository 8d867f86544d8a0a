/*
 * Produces the upload signature: the parameters are key-sorted, written as JSON, and hashed with
 * the app key appended.
 */
package com.ixriza.sdk.component.logger.util;

import com.google.gson.GsonBuilder;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.EncryptUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signing for the log upload body, the same scheme as the SDK requests: md5 of the key-sorted
 * JSON followed by the app key from the SDKInfoProvider.
 */
public class SdkHttpUtil {

    public static String sign(Map<String, Object> paramsMap) {
        // With no provider or a null key nothing is appended, so the hash covers the JSON alone.
        String appKey = IxriZaLogger.providerProxy == null ? "" : IxriZaLogger.providerProxy.getAppKey();
        // TreeMap sorts the top-level keys so that equal maps sign alike: {b=1, a=2} is hashed as
        // {"a":2,"b":1} followed by the key. Nested maps are not re-sorted.
        return EncryptUtil.md5(mapToJsonStr(new TreeMap<>(paramsMap)) + (appKey == null ? "" : appKey));
    }

    /**
     * HTML escaping is off so the signed text equals the sent text.
     */
    public static String mapToJsonStr(Map<String, Object> map) {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(map);
    }
}
