/*
 * Signs upload parameters with an MD5 digest of their key-sorted JSON followed by the app key, and
 * offers URL-encoding helpers. The id and key are static fields set by the module service, so sign
 * depends on setCredentials having run first.
 */
package com.ixriza.sdk.component.networkanalytics.support;

import com.google.gson.GsonBuilder;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.EncryptUtil;

import java.net.URLEncoder;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class NetworkAnalyticsSignUtil {
    /**
     * Process-wide and public; every later sign call uses whatever values were set last.
     */
    public static String appKey = "";
    public static String appId = "";

    public static void setCredentials(String appId, String appKey) {
        NetworkAnalyticsSignUtil.appKey = appKey;
        NetworkAnalyticsSignUtil.appId = appId;
    }

    public static String sign(Map<String, Object> parameters) {
        // Example: {securemode, appid, reqdata} sorts to the key order appid, reqdata, securemode,
        // and the digest covers that JSON text followed directly by appKey, with no separator.
        String parameterString = toJson3(sortParams(parameters));
        return EncryptUtil.md5(parameterString + appKey);
    }

    /**
     * 比较key
     */
    private static class KeyComparator implements Comparator<Object> {
        @Override
        public int compare(Object lhs, Object rhs) {
            // Keys must be Strings, or the cast throws ClassCastException; ordering is plain
            // String.compareTo, so uppercase letters sort before lowercase.
            return compareKeys((String) lhs, (String) rhs);
        }

        int compareKeys(String key1, String key2) {
            return key1.compareTo(key2);
        }
    }

    private static Map<String, Object> sortParams(Map<String, Object> oriParams) {
        // Null or empty input yields null, which toJson3 serializes as the text "null", so an
        // empty map is still signed.
        if (oriParams == null || oriParams.isEmpty()) {
            return null;
        }

        Map<String, Object> mapData = new TreeMap<>(new KeyComparator());
        mapData.putAll(oriParams);
        return mapData;
    }

    public static String encodeParams(Map<String, Object> sortedParams) {
        String str = "";
        try {
            // Builds the same JSON as signing does, then percent-encodes it; failures are logged
            // and "" is returned.
            str = URLEncoder.encode(toJson3(sortedParams), "UTF-8");
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }

        return str;
    }

    public static String urlEncode(String data) {
        String reqdata = "";
        try {
            // On failure the input text is logged with a location tag, and an empty string is
            // returned.
            reqdata = URLEncoder.encode(data, "UTF-8");
        } catch (Exception e) {
            try {
                Map<String, String> kv = new HashMap<>();
                kv.put("where", "NetworkAnalyticsHttpSignUtil|encode|parameterString");
                kv.put("what", data);
                IxriZaLogger.logError(e, kv);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        return reqdata;
    }

    public static String toJson3(Map<String, Object> parameters) {
        // Creates a new Gson on each call with HTML escaping off, so characters like '=' and '&'
        // stay literal in the text that is signed.
        return new GsonBuilder().disableHtmlEscaping().create().toJson(parameters);
    }
}
