/*
 * Shares one Gson, set to a fixed date pattern, and one JsonParser across the library through a
 * lazily created singleton, along with a helper that turns a map into JSON.
 */
package com.ixriza.ctk.settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.util.Map;

public class GsonHelper {

    /**
     * Both are built once in the constructor and never replaced, so every caller of the getters
     * receives the same instances.
     */
    private Gson gson;
    private JsonParser jsonParser;

    public static GsonHelper getInstance() {

        return GsonHelper.InstanceHolder.instance;
    }

    private static class InstanceHolder {

        private static final GsonHelper instance = new GsonHelper();
    }

    private GsonHelper() {

        // "HH" is the 24-hour field, so afternoon dates keep their half of the day without an
        // am/pm marker.
        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();

        jsonParser = new JsonParser();
    }

    public Gson getGson() {

        return gson;
    }

    /**
     * 把集合转换成JSON字符串，失败时返回空字符串
     */
    public String toJson(Map<String, Object> map) {

        String json = "";
        try {
            json = gson.toJson(map);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return json;
    }

    public JsonParser getJsonParser() {

        return this.jsonParser;
    }
}
