package com.ixriza.host;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's push server ("push" host): keeps the device token each user registers
 * (POST v1/device/register) and each push open it is told of (POST v1/message/open), and answers
 * with what it kept.
 */
public class PushEndpoints {

    private static final Map<String, JsonObject> devices = new HashMap<>();
    private static final List<JsonObject> opens = new ArrayList<>();

    static void register(StandInServer server) {
        server.handle("/v1/device/register", PushEndpoints::registerDevice);
        server.handle("/v1/message/open", PushEndpoints::messageOpen);
    }

    /** The registered device (its whole registration) of each user id. */
    public static synchronized Map<String, JsonObject> devices() {
        return new HashMap<>(devices);
    }

    /** The opens received (userid, deviceid, devicetoken, msginfo), oldest first. */
    public static synchronized List<JsonObject> opens() {
        return new ArrayList<>(opens);
    }

    private static synchronized String registerDevice(StandInServer.Received request) {
        JsonObject device = request.reqdata();
        String userId = device.has("userid") ? device.get("userid").getAsString() : "";
        if (userId.isEmpty() || !device.has("devicetoken")) {
            return error("userid and devicetoken are required");
        }
        devices.put(userId, device);
        return StandInServer.sdkReply(device.toString());
    }

    private static synchronized String messageOpen(StandInServer.Received request) {
        JsonObject open = request.reqdata();
        if (!open.has("msginfo")) {
            return error("msginfo is required");
        }
        opens.add(open);
        JsonObject answer = new JsonObject();
        answer.addProperty("opens", opens.size());
        return StandInServer.sdkReply(answer.toString());
    }

    private static String error(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rtnCode", "INVALID_REQUEST_PARAM");
        reply.addProperty("rtnMsg", message);
        return reply.toString();
    }
}
