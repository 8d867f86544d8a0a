/*
 * Keeps every uploaded picture, each player's newest avatar and the report counts only in memory,
 * so all of them are lost when the process ends. No review step ever runs, so an avatar stays at
 * status 1 until its third report sets it to 3 and adds one to its owner's frozen count.
 */
package com.ixriza.host;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Small working replacement for the SDK's avatar server (host "avatar"): keeps each uploaded
 * picture and serves it under /avatar/files/ (the server config's avatarPrefix), keeps each
 * player's latest avatar and the reports against it. Nobody reviews here, so an avatar stays in
 * review (1) until three reports freeze it (3), which also counts against its owner.
 *
 * POST /v1/avatar/upload  reqdata {userId, image (base64), format} -> {avatarUrl (path), status, uploadTime, frozenTimes}
 * POST /v1/avatar/report  reqdata {userId, avatarUrl} -> {} (INVALID_REQUEST_PARAM for an unknown avatar)
 * POST /v1/avatar/latest  reqdata {userId} -> {status (0 when none), uploadTime}
 * Players are told apart by userId, or by the body's deviceid when not signed in.
 */
final class AvatarEndpoints {

    static final int REVIEWING = 1;
    static final int FROZEN = 3;
    static final int REPORTS_TO_FREEZE = 3;

    private static final class Avatar {
        String owner;
        byte[] image;
        int status = REVIEWING;
        long uploadTime;
        int reports;
    }

    private final Map<String, Avatar> byPath = new HashMap<>();
    private final Map<String, Avatar> latest = new HashMap<>();
    private final Map<String, Integer> frozenTimes = new HashMap<>();

    static void register(StandInServer server) {
        AvatarEndpoints avatars = new AvatarEndpoints();
        server.handle("/v1/avatar/upload", avatars::upload);
        server.handle("/v1/avatar/report", avatars::report);
        server.handle("/v1/avatar/latest", avatars::latest);
        server.handleDownloads("/avatar/files/", request -> avatars.file(request.path.substring("/avatar/files/".length())));
    }

    private static String player(StandInServer.Received request) {
        JsonObject reqdata = request.reqdata();
        String userId = reqdata.has("userId") ? reqdata.get("userId").getAsString() : "";
        JsonObject body = request.json();
        return !userId.isEmpty() ? userId : body != null && body.has("deviceid") ? body.get("deviceid").getAsString() : "";
    }

    private synchronized String upload(StandInServer.Received request) {
        JsonObject reqdata = request.reqdata();
        String player = player(request);
        if (player.isEmpty() || !reqdata.has("image")) {
            return error("INVALID_REQUEST_PARAM");
        }
        Avatar avatar = new Avatar();
        avatar.owner = player;
        avatar.image = Base64.getDecoder().decode(reqdata.get("image").getAsString());
        avatar.uploadTime = System.currentTimeMillis() / 1000;
        String format = reqdata.has("format") ? reqdata.get("format").getAsString() : "jpg";
        String path = player + "/" + System.nanoTime() + "." + format;
        byPath.put(path, avatar);
        latest.put(player, avatar);
        JsonObject answer = new JsonObject();
        answer.addProperty("avatarUrl", path);
        answer.addProperty("status", avatar.status);
        answer.addProperty("uploadTime", avatar.uploadTime);
        answer.addProperty("frozenTimes", frozenTimes.getOrDefault(player, 0));
        return StandInServer.sdkReply(answer.toString());
    }

    private synchronized String report(StandInServer.Received request) {
        JsonObject reqdata = request.reqdata();
        String url = reqdata.has("avatarUrl") ? reqdata.get("avatarUrl").getAsString() : "";
        // The game may report the full URL or the path.
        Avatar avatar = byPath.get(url.contains("/avatar/files/") ? url.substring(url.indexOf("/avatar/files/") + 14) : url);
        if (avatar == null) {
            return error("INVALID_REQUEST_PARAM");
        }
        if (++avatar.reports == REPORTS_TO_FREEZE) {
            avatar.status = FROZEN;
            frozenTimes.merge(avatar.owner, 1, Integer::sum);
        }
        return StandInServer.sdkReply("{}");
    }

    private synchronized String latest(StandInServer.Received request) {
        Avatar avatar = latest.get(player(request));
        JsonObject answer = new JsonObject();
        answer.addProperty("status", avatar == null ? 0 : avatar.status);
        answer.addProperty("uploadTime", avatar == null ? 0 : avatar.uploadTime);
        return StandInServer.sdkReply(answer.toString());
    }

    private synchronized byte[] file(String path) {
        Avatar avatar = byPath.get(path);
        return avatar == null ? null : avatar.image;
    }

    static String error(String rtnCode) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rtnCode", rtnCode);
        reply.addProperty("rtnMsg", rtnCode.toLowerCase().replace('_', ' '));
        return reply.toString();
    }
}
