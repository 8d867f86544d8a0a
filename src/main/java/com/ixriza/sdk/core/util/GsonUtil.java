/*
 * Gson helpers that convert between JSON text, Gson trees, maps and objects without throwing. Each
 * call builds a fresh Gson or JsonParser. Failures are logged through IxriZaLogger and turned into
 * null, "{}" or an empty map, depending on the method.
 */
package com.ixriza.sdk.core.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.util.HashMap;
import java.util.Map;

public class GsonUtil {


    public static <T> T fromJsonStr(String json, Class<T> type) {
        try {
            // A null json string makes Gson return null. Malformed JSON or a type mismatch is
            // caught and also yields null.
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            IxriZaLogger.logError(e);
            return null;
        }
    }

    public static <T> T fromJsonElement(JsonElement jsonElement, Class<T> type) {
        try {
            return new Gson().fromJson(jsonElement, type);
        } catch (Exception e) {
            IxriZaLogger.logError(e);
            return null;
        }
    }

    public static String toJsonStr(Object o) {
        try {
            return new Gson().toJson(o);
        } catch (Exception e) {
            IxriZaLogger.logError(e);
            return "{}";
        }
    }

    public static JsonObject parseToJsonObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // getAsJsonObject throws when the root is an array or primitive, so input such as
            // "[1]" returns null.
            return new JsonParser().parse(json).getAsJsonObject();
        } catch (Exception e) {
            IxriZaLogger.logError(e);
            return null;
        }
    }

    public static JsonObject parseToJsonObject(Object o) {
        if (null == o) {
            return null;
        }
        try {
            // The object goes through toJsonStr. If serialization fails, its "{}" fallback parses
            // to an empty JsonObject rather than null.
            return new JsonParser().parse(toJsonStr(o)).getAsJsonObject();
        } catch (Exception e) {
            IxriZaLogger.logError(e);
            return null;
        }
    }

    public static JsonArray parseToJsonArray(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JsonParser().parse(json).getAsJsonArray();
        } catch (Exception e) {
            IxriZaLogger.logError(e);
            return null;
        }
    }

    /**
     * Overload resolution picks this for a static Map<String, Object> type. A null map gives "{}",
     * while the Object overload passes null to Gson, which yields the text "null".
     */
    public static String toJsonStr(Map<String, Object> map) {
        if (map == null) {
            return "{}";
        }
        try {
            return new Gson().toJson(map);
        } catch (Exception e) {
            IxriZaLogger.logError(e);
            return "{}";
        }
    }

    public static Map<String, Object> parseToMap(JsonObject jsonObj) {
        Map<String, Object> map = new HashMap<>();
        try {
            // Values stay as JsonElement instances and are not unwrapped to strings or numbers. A
            // null jsonObj throws here, and an empty map is returned.
            for (Map.Entry<String, JsonElement> entry : jsonObj.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
        return map;
    }

    public static Map<String, Object> parseToMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return new HashMap<>();
        }
        try {
            return parseToMap(new JsonParser().parse(json).getAsJsonObject());
        } catch (Exception e) {
            IxriZaLogger.logError(e);
            return new HashMap<>();
        }
    }

    /**
     * An object whose JSON is not an object, such as a string or list, fails getAsJsonObject in
     * the String overload and yields an empty map.
     */
    public static Map<String, Object> parseToMap(Object o) {
        // The object is serialized and the result is parsed back into a map.
        return parseToMap(toJsonStr(o));
    }

    public static String escape(String param) {
        if (param == null) {
            return param;
        }
        // The literal "\\\\" is two backslash characters and the replacement is four, so each
        // adjacent pair is doubled. For example, a\\b becomes a\\\\b, while a lone backslash stays
        // as it is.
        return param.replace("\\\\", "\\\\\\\\");
    }


}
