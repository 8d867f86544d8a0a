/*
 * Builds the MD5 signature, the URL-encoded payloads and the JSON text that requests are made
 * from, and reads one field back out of a JSON request body. Signing sorts the parameters by key
 * in a TreeMap and serializes them with Gson without HTML escaping. It then appends the game app
 * key and hashes the result. The same Gson setup produces the body that is sent, so key order
 * matters only for the signed text.
 */
package com.ixriza.sdk.core.http;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkHttpUtil {

    /**
     * MD5加密
     * @param paramsMap 参数map
     * @return 加密后字符串
     */
    public static String sign(Map<String, Object> paramsMap) {
        // Any failure, such as a null key reaching the comparator, is logged with the parameter
        // map and gives an empty signature instead of throwing.
        try {
            StringBuilder sbBuilder = new StringBuilder();
            // Example: {b=2, a=1} sorts to {"a":1,"b":2}, and the app key is appended right after
            // the closing brace before hashing.
            sbBuilder.append(mapToJsonStr(sortMapByKey(paramsMap))).append(IxriZaCore.getGameAppKey());
            String sign = EncryptUtil.md5(sbBuilder.toString());
            return sign;
        } catch (Exception e) {
            try {
                Map<String, String> hsmParams = new HashMap<>();
                hsmParams.put("where", "SdkHttpUtil|sign");
                hsmParams.put("what", paramsMap.toString());
                hsmParams.put("exception", Log.getStackTraceString(e));
                IxriZaLogger.logError(e, hsmParams);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return "";
        }
    }

    /**
     * 使用Map按key进行排序
     */
    private static Map<String, Object> sortMapByKey(Map<String, Object> map) {
        // Returns null rather than an empty map, so Gson writes the text null and that text is
        // what gets signed with the key appended.
        if (map == null || map.isEmpty()) {
            return null;
        }
        // Keys are ordered by String.compareTo, i.e. by char value, so "Zone" sorts before "appid"
        // because uppercase letters come first.
        Map<String, Object> sortMap = new TreeMap<>(new AscendingKeyComparator());
        sortMap.putAll(map);
        return sortMap;
    }

    /**
     * Serializes the map to JSON, then applies UTF-8 form encoding: spaces become + and braces,
     * quotes and colons become percent escapes. A failure is logged and gives an empty string.
     */
    public static String encode(Map<String, Object> parameterMap) {
        try {
            StringBuilder sbBuilder = new StringBuilder();
            String sbParams = SdkHttpUtil.mapToJsonStr(parameterMap);
            sbBuilder.append(sbParams);
            return URLEncoder.encode(sbBuilder.toString(), "UTF-8");
        } catch (Exception e) {
            IxriZaLogger.logError(e);
            return "";
        }
    }

    /**
     * Same encoding for text the caller has already built; a failure is logged with the input and
     * gives an empty string.
     */
    public static String encode(String parameterString) {
        try {
            String sbParams = parameterString;
            return URLEncoder.encode(sbParams, "UTF-8");
        } catch (Exception e) {
            try {
                Map<String, String> hsmParams = new HashMap<>();
                hsmParams.put("where", "SdkHttpUtil|encode|parameterString");
                hsmParams.put("what", parameterString);
                IxriZaLogger.logError(e, hsmParams);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return "";
        }
    }

    /**
     * map转Json字符串
     * @param map 要转换map
     * @return json字符串
     */
    public static String mapToJsonStr(Map<String, Object> map) {
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping() //取消html相关转义
                .create();
        String json = gson.toJson(map);
        return json;
    }

    /**
     * 升序比较器
     * Map排序
     */
    private static class AscendingKeyComparator implements Comparator {
        /**
         * The raw Comparator casts both keys to String; a null key throws from compareTo.
         */
        @Override
        public int compare(Object str1, Object str2) {
            return compareStrings((String) str1, (String) str2);
        }

        public int compareStrings(String str1, String str2) {
            return str1.compareTo(str2);
        }
    }

    /**
     * Returns the value of one top-level key in a JSON request body. It returns an empty string
     * when the request or body is missing, the body cannot be written or is empty, the text is not
     * a JSON object, or the key is absent.
     */
    public static String getRequestParamByJson(Request request, String param) {
        if (request == null) {
            return "";
        }
        try {
            RequestBody body = request.body();
            if (null != body) {
                // Writes the body into an in-memory buffer so its bytes can be read as text.
                Buffer bufferedSource = new Buffer();
                try {
                    body.writeTo(bufferedSource);
                } catch (IOException e) {
                    LogUtil.d("request_error", e.getMessage());
                    return "";
                }

                // Uses the charset from the body's content type, and falls back to UTF-8 when that
                // type is missing or names none.
                Charset charset = Charset.forName("UTF-8");
                MediaType contentType = body.contentType();
                if (contentType != null) {
                    charset = contentType.charset(Charset.forName("UTF-8"));
                }
                String json = bufferedSource.readString(charset);
                if (StringUtil.isEmpty(json)) {
                    return "";
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // getString throws JSONException for a missing key, which falls through to the
                    // final empty return.
                    String value = jsonObject.getString(param);
                    return value;
                } catch (JSONException ignore) {
                }
            }
        } catch (Exception ignore) {
            return "";
        }
        return "";
    }
}
