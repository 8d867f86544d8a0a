package com.ixriza.host;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.logger.LogConfig;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the SDK's log server and the network-trace report of the sdkCommon backend: both
 * check the request's sign (md5 of the key-sorted body without "sign", plus the app key) and keep
 * the events they receive; the answer says how many they keep.
 */
public final class CoreEndpoints {

    public static final String LOG_PATH = LogConfig.URL_PATH;
    public static final String NETWORK_PATH = "/v0.1/client/network";
    /** The appKey that the shipped SDK config gives the app. */
    static final String APP_KEY = "d0f5a1c3e7b94a2f8c6e1b3d5f7a9c0e";

    private static final List<JsonObject> logs = new ArrayList<>();
    private static final List<JsonObject> traces = new ArrayList<>();

    private CoreEndpoints() {
    }

    static void register(StandInServer server) {
        server.handle(LOG_PATH, request -> keep(request, logs));
        server.handle(NETWORK_PATH, request -> keep(request, traces));
        // The device's setting for the log server's address (the SDK builds it in): this machine.
        IxriZaLogger.updateLogConfig(new LogConfig.Builder()
                .url("http://127.0.0.1:" + StandInServer.PORT + LOG_PATH).create());
    }

    /** The log events received so far (each with eventName, eventParams...). */
    public static List<JsonObject> logs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    /** The network-trace entries received so far (each with serverIp, loss, durations...). */
    public static List<JsonObject> traces() {
        synchronized (traces) {
            return new ArrayList<>(traces);
        }
    }

    private static String keep(StandInServer.Received request, List<JsonObject> kept) {
        if (!signed(request.raw)) {
            return invalidSign();
        }
        JsonElement reqdata = request.json().get("reqdata");
        synchronized (kept) {
            for (JsonElement event : reqdata.isJsonArray() ? reqdata.getAsJsonArray() : List.of(reqdata)) {
                kept.add(event.getAsJsonObject());
            }
            return StandInServer.sdkReply("{\"kept\":" + kept.size() + "}");
        }
    }

    /** The SDK's answer to a request whose sign doesn't match. */
    static String invalidSign() {
        JsonObject reply = new JsonObject();
        reply.addProperty("rtnCode", "INVALID_SIGN");
        reply.addProperty("rtnMsg", "invalid sign");
        reply.addProperty("rspData", "");
        return reply.toString();
    }

    /** Whether the body's sign is md5(JSON of the other fields sorted by key + app key). */
    static boolean signed(String raw) {
        try {
            JsonObject body = JsonParser.parseString(raw).getAsJsonObject();
            JsonElement sign = body.remove("sign");
            Map<String, JsonElement> sorted = new TreeMap<>();
            for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                sorted.put(field.getKey(), field.getValue());
            }
            String text = new GsonBuilder().disableHtmlEscaping().create().toJson(sorted) + APP_KEY;
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return sign != null && String.format("%032x", new BigInteger(1, digest)).equals(sign.getAsString());
        } catch (RuntimeException | NoSuchAlgorithmException e) {
            return false;
        }
    }
}
