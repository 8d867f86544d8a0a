/*
 * Builds the signed JSON request bodies sent to the SDK server. The one-argument entry adds
 * session, device and version fields. The two-argument entry turns the request data into
 * URL-encoded JSON. The base method merges common fields, business fields and that string, signs
 * the whole map and serializes it. A separate method sends a map as plain JSON with no added
 * fields or signature.
 */
package com.ixriza.sdk.core.http;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.DateTimeUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SdkRequestBodyFactory {

    /**
     * Session and device identifiers are read again on every call, so each body carries the
     * session id current at that moment.
     */
    public static RequestBody createRequestBody(Map<String, Object> reqData) {
        final Map<String, Object> params = new HashMap<>();

        params.put("clientversion", IxriZaCore.getSdkVersion());
        params.put("sessionid", AccountProvider.getSessionId());
        params.put("originalid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());
        params.put("deviceid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceId());
        params.put("gameversion", IxriZaCore.getAppVersion());

        return createRequestBody(params, reqData);
    }

    public static RequestBody createRequestBody(Map<String, Object> bizParams, Map<String, Object> reqData) {
        String reqDataStr;
        // A null map is sent as the encoded form of {}, so reqdata is never missing.
        if (reqData == null) {
            reqDataStr = SdkHttpUtil.encode(new HashMap<>());
        } else {
            reqDataStr = SdkHttpUtil.encode(reqData);
        }
        return createBaseRequestBody(bizParams, reqDataStr);
    }

    public static RequestBody createBaseRequestBody(Map<String, Object> bizParams, String reqData) {
        Map<String, Object> params = new HashMap<>();
        params.put("platform", "android");
        params.put("version", "1.0");
        params.put("appid", IxriZaCore.getGameAppId());
        params.put("timestamp", String.valueOf(DateTimeUtil.getCurrentTimeBySecond()));
        params.put("packagename", AppUtil.getPackageName(IxriZaCore.getApplicationContext()));
        params.put("lang", IxriZaCore.getGameLanguageStr());
        params.put("sdid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());
        // Business fields are added after the common ones and replace any with the same key.
        // reqdata and securemode are put afterwards, so business fields cannot override them.
        if (bizParams != null && !bizParams.isEmpty()) {
            params.putAll(bizParams);
        }
        params.put("reqdata", reqData);
        params.put("securemode", "MD5");
        // The signature covers every field above, including securemode. It is added only after
        // hashing, so sign is never part of its own input.
        String sign = SdkHttpUtil.sign(params);
        params.put("sign", sign);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), SdkHttpUtil.mapToJsonStr(params));
        return body;
    }

    public static RequestBody createRequestBodyOriginal(Map<String, Object> params) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), SdkHttpUtil.mapToJsonStr(params));
        return body;
    }
}
