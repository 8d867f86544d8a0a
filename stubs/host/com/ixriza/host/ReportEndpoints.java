package com.ixriza.host;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustTestOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the SDK's report servers, which can't be had:
 * - CTK report API (POST /apiauth/ixriza.data.report.*, JSON body {app_id, bundleid, sdid, sign_type,
 *   ts, params: "<json {max_size, loglist[], remain?}>", sign}, gzipped): run.sip/1.0.0/list answers
 *   the kept SLB address list (by default the host the client called, at 127.0.0.1 only), run.sip
 *   check answers code 0, run.time/1.0.0/sync the difference to the client's time, run.event/1.0.0/list
 *   the kept event config ("default": policy, period, max_size), and log/1.0.0/{kind} keeps each
 *   loglist item under its kind. Answers are {code: 0, message, data: URL-encoded JSON text}.
 *   failNext(path end, n) answers the next n requests to such a path with HTTP 503.
 * - business data (POST /v1/data/report {appid, name, body (URL-encoded JSON), timestamp, sign}):
 *   kept, SDK envelope answer.
 * - Kafka (POST /v1/kafka/report {topic, time, sign, data}): kept, answered code "0".
 * Analytics libraries under the host: Adjust is put offline and pointed at this server, so it sends
 * nothing out.
 */
public final class ReportEndpoints {

    private static final String CTK = "/apiauth/ixriza.data.report.";

    /** Loglist items per CTK kind (launch, activate, login, event, sdk, client, ...), oldest first. */
    private static final Map<String, List<JsonObject>> ctkEvents = new ConcurrentHashMap<>();
    /** HTTP 503 answers still to give, per path ending (e.g. "log/1.0.0/event"). */
    private static final Map<String, AtomicInteger> failures = new ConcurrentHashMap<>();
    /** The SLB address list run.sip/list answers; null: the host the client called, at 127.0.0.1. */
    public static volatile JsonArray ipList;
    /** The "default" event config run.event/list answers. */
    public static volatile int policy = 1;
    public static volatile long period = 180;
    public static volatile int maxSize = 100;
    /** Business data bodies and Kafka bodies, in order. */
    public static final List<JsonObject> businessData = new ArrayList<>();
    public static final List<JsonObject> kafka = new ArrayList<>();

    private ReportEndpoints() {
    }

    static void register(StandInServer server) {
        for (String kind : new String[]{"launch", "activate", "login", "online", "guide", "channel", "event",
                "sdk", "client", "error", "startup"}) {
            server.handle(CTK + "log/1.0.0/" + kind, request -> log(kind, request));
        }
        server.handle(CTK + "run.sip/1.0.0/list", request -> answer("run.sip/1.0.0/list", request, ipList(request)));
        server.handle(CTK + "run.sip/1.0.0/check", request -> answer("run.sip/1.0.0/check", request, "{}"));
        server.handle(CTK + "run.time/1.0.0/sync", request -> {
            long clientTime = params(request).has("time") ? params(request).get("time").getAsLong() : 0;
            return answer("run.time/1.0.0/sync", request,
                    "{\"dtime\":" + (System.currentTimeMillis() / 1000 - clientTime) + "}");
        });
        server.handle(CTK + "run.event/1.0.0/list", request -> answer("run.event/1.0.0/list", request,
                "{\"event_configs\":[{\"name\":\"default\",\"policy\":" + policy + ",\"period\":" + period
                        + ",\"max_size\":" + maxSize + "}]}"));
        server.handle("/v1/data/report", request -> {
            JsonObject json = request.json();
            synchronized (businessData) {
                businessData.add(json);
            }
            return StandInServer.sdkReply("{}");
        });
        server.handle("/v1/kafka/report", request -> {
            JsonObject json = request.json();
            synchronized (kafka) {
                kafka.add(json);
            }
            return "{\"code\":\"0\",\"message\":\"\",\"data\":\"\"}";
        });
        keepAdjustHere();
    }

    /** The loglist items of one CTK kind received so far. */
    public static List<JsonObject> ctkEvents(String kind) {
        List<JsonObject> list = ctkEvents.get(kind);
        synchronized (ctkEvents) {
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    /** The next n requests to the CTK path ending in pathEnd get HTTP 503. */
    public static void failNext(String pathEnd, int n) {
        failures.put(pathEnd, new AtomicInteger(n));
    }

    /** Forgets what was received and restores the defaults. */
    public static void reset() {
        ctkEvents.clear();
        failures.clear();
        ipList = null;
        policy = 1;
        period = 180;
        maxSize = 100;
        synchronized (businessData) {
            businessData.clear();
        }
        synchronized (kafka) {
            kafka.clear();
        }
    }

    private static String log(String kind, StandInServer.Received request) throws java.io.IOException {
        String reply = answer("log/1.0.0/" + kind, request, "{}");
        JsonObject params = params(request);
        if (params.has("loglist")) {
            List<JsonObject> list = ctkEvents.computeIfAbsent(kind, k -> new ArrayList<>());
            synchronized (ctkEvents) {
                for (JsonElement item : params.getAsJsonArray("loglist")) {
                    list.add(item.getAsJsonObject());
                }
            }
        }
        return reply;
    }

    private static String ipList(StandInServer.Received request) {
        JsonArray list = ipList;
        if (list == null) {
            JsonObject address = new JsonObject();
            address.addProperty("domain", request.host == null ? "127.0.0.1" : request.host.replaceAll(":\\d+$", ""));
            address.addProperty("ip", "127.0.0.1");
            list = new JsonArray();
            list.add(address);
        }
        JsonObject data = new JsonObject();
        data.add("ip_list", list);
        return data.toString();
    }

    /** The CTK answer around data, or HTTP 503 while failures for the path are left. */
    private static String answer(String pathEnd, StandInServer.Received request, String data) throws java.io.IOException {
        AtomicInteger left = failures.get(pathEnd);
        if (left != null && left.getAndDecrement() > 0) {
            throw new StandInServer.HttpStatus(503);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("message", "");
        reply.addProperty("data", URLEncoder.encode(data, StandardCharsets.UTF_8));
        return reply.toString();
    }

    /** The request's "params" (a JSON text in the CTK body) as an object. */
    private static JsonObject params(StandInServer.Received request) {
        JsonObject json = request.json();
        if (json == null || !json.has("params")) {
            return new JsonObject();
        }
        JsonElement params = json.get("params");
        return params.isJsonPrimitive() ? JsonParser.parseString(params.getAsString()).getAsJsonObject()
                : params.getAsJsonObject();
    }

    /** Adjust offline and its URLs on this server: no Adjust package leaves the machine. */
    private static void keepAdjustHere() {
        AdjustTestOptions options = new AdjustTestOptions();
        options.baseUrl = "http://127.0.0.1:" + StandInServer.PORT;
        options.gdprUrl = options.baseUrl;
        options.subscriptionUrl = options.baseUrl;
        options.tryInstallReferrer = false;
        Adjust.setTestOptions(options);
        Adjust.setOfflineMode(true);
    }
}
