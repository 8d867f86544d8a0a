/*
 * Delegates body encoding to the SDK's helper of the same name and adds the chat's own signature.
 */
package com.ixriza.im.chat.net.api;

import com.ixriza.im.chat.IMParameter;
import com.ixriza.sdk.component.util.EncryptUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * The SDK's body encoding (com.ixriza.sdk.core.http.SdkHttpUtil), signed with the chat's app key:
 * the MD5 of the key-sorted JSON followed by IMParameter's app key.
 */
class SdkHttpUtil {

    static String encode(Map<String, Object> map) {
        return com.ixriza.sdk.core.http.SdkHttpUtil.encode(map);
    }

    static String mapToJsonStr(Map<String, Object> map) {
        return com.ixriza.sdk.core.http.SdkHttpUtil.mapToJsonStr(map);
    }

    static String sign(Map<String, Object> map) {
        String key = IMParameter.getInstance().getAppKey();
        // The TreeMap sorts the keys, so equal entries always sign alike whatever the map's order;
        // a null app key appends nothing.
        return EncryptUtil.md5(mapToJsonStr(new TreeMap<>(map)) + (key == null ? "" : key));
    }
}
