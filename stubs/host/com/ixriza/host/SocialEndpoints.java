package com.ixriza.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the SDK's social servers and web pages, which can't be had:
 * - the support entry flag (POST v1/aid/isShowAid, answers the kept flag) and the action audit
 *   (POST v1/action/audit, kept);
 * - the community's game player (POST v0.1/client/updateGameUser): keeps each game user and answers
 *   its community user info, a community user id given on first sight;
 * - the H5 pages the SDK opens (community, FAQ and support at "/", event notice "/notice/", lottery
 *   "/lottery/"): a small page per URL, titled with its action and carrying the header meta;
 * - image uploads of the pages (POST /social/upload): keeps each file name and params part;
 * - the preload manifest and resources (GET /preload/...);
 * - each user's unread counts (POST v1/community/unreadCount, v1/support/unreadCount,
 *   v1/notice/unreadCount): the counts it was given per kind and user, 0 until then.
 * The server-config keys the social jobs read (lottery, share and support URLs, post/board regexes,
 * preload list) are added to the server's config document.
 */
public class SocialEndpoints {

    private static final String HOST = "http://127.0.0.1:" + StandInServer.PORT + "/";
    private static boolean showAid = true;
    private static final Map<String, JsonObject> players = new HashMap<>();
    private static final List<JsonObject> audits = new ArrayList<>();
    private static final List<JsonObject> uploads = new ArrayList<>();
    /** The unread counts given, by "kind userId" (kind: community, support, notice). */
    private static final Map<String, Integer> unread = new HashMap<>();

    static void register(StandInServer server) {
        JsonObject config = server.serverConfig();
        config.addProperty("lotteryUrl", HOST + "lottery/");
        config.addProperty("shareUrl", HOST + "share/");
        // the support pages are the FAQ pages
        config.addProperty("supportH5Url", HOST);
        config.addProperty("postUrlReg", "127\\.0\\.0\\.1:\\d+/post/(\\d+)");
        config.addProperty("boardUrlReg", "127\\.0\\.0\\.1:\\d+/board/(\\d+)");
        JsonObject preload = new JsonObject();
        preload.addProperty("reg", "127\\.0\\.0\\.1:\\d+/\\?.*action=faqs");
        preload.addProperty("mainfest", HOST + "preload/faqs/manifest.json");
        preload.addProperty("v", "1");
        JsonArray preloadList = new JsonArray();
        preloadList.add(preload);
        config.add("preloadList", preloadList);
        server.setServerConfig(config);

        server.handle("/v1/aid/isShowAid", request -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("showAid", showAid());
            return StandInServer.sdkReply(answer.toString());
        });
        server.handle("/v1/action/audit", SocialEndpoints::audit);
        server.handle("/v0.1/client/updateGameUser", SocialEndpoints::updateGameUser);
        server.handle("/social/upload", SocialEndpoints::upload);
        for (String kind : new String[]{"community", "support", "notice"}) {
            server.handle("/v1/" + kind + "/unreadCount", request -> unreadCount(kind, request));
        }
        // "/" is shared with the billing H5 pay page: its POSTs stay billing's
        StandInServer.Handler root = server.handler("/");
        server.handle("/", request -> root != null && !"GET".equals(request.method) ? root.handle(request) : page("community/faq"));
        server.handle("/notice/", request -> page("notice"));
        server.handle("/lottery/", request -> page("lottery"));
        server.handleDownloads("/preload/", request -> preloadFile(request.path));
    }

    public static synchronized void setShowAid(boolean show) {
        showAid = show;
    }

    private static synchronized boolean showAid() {
        return showAid;
    }

    /** Gives a user's unread count of a kind (community, support, notice), as new messages for them would. */
    public static synchronized void setUnreadCount(String kind, String userId, int count) {
        unread.put(kind + " " + userId, count);
    }

    private static synchronized String unreadCount(String kind, StandInServer.Received request) {
        JsonObject reqdata = request.reqdata();
        String userId = reqdata.has("userId") ? reqdata.get("userId").getAsString() : "";
        if (userId.isEmpty()) {
            return AccountEndpoints.error("INVALID_REQUEST_PARAM", "userId is required");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("unreadCount", unread.getOrDefault(kind + " " + userId, 0));
        return StandInServer.sdkReply(answer.toString());
    }

    /** The kept game user of each gameUserId (its whole request). */
    public static synchronized Map<String, JsonObject> players() {
        return new HashMap<>(players);
    }

    public static synchronized List<JsonObject> audits() {
        return new ArrayList<>(audits);
    }

    /** The uploads received (file name, params part), oldest first. */
    public static synchronized List<JsonObject> uploads() {
        return new ArrayList<>(uploads);
    }

    private static synchronized String audit(StandInServer.Received request) {
        audits.add(request.reqdata());
        JsonObject answer = new JsonObject();
        answer.addProperty("audits", audits.size());
        return StandInServer.sdkReply(answer.toString());
    }

    private static synchronized String updateGameUser(StandInServer.Received request) {
        JsonObject player = request.reqdata();
        String gameUserId = player.has("gameUserId") ? player.get("gameUserId").getAsString() : "";
        if (gameUserId.isEmpty()) {
            return AccountEndpoints.error("INVALID_REQUEST_PARAM", "gameUserId is required");
        }
        JsonObject kept = players.get(gameUserId);
        long appUserId = kept != null ? kept.get("appUserId").getAsLong() : 100000 + players.size() + 1;
        player.addProperty("appUserId", appUserId);
        players.put(gameUserId, player);
        return StandInServer.sdkReply(player.toString());
    }

    private static final Pattern PART = Pattern.compile(
            "name=\"([^\"]+)\"(?:; filename=\"([^\"]*)\")?\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n", Pattern.DOTALL);

    private static synchronized String upload(StandInServer.Received request) {
        JsonObject upload = new JsonObject();
        Matcher part = PART.matcher(request.body);
        while (part.find()) {
            if ("media".equals(part.group(1))) {
                upload.addProperty("file", part.group(2));
            } else if ("params".equals(part.group(1))) {
                int end = request.body.indexOf("\r\n--", part.end());
                upload.add("params", JsonParser.parseString(request.body.substring(part.end(), end)));
            }
        }
        if (!upload.has("file")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("rtnCode", "INVALID_REQUEST_PARAM");
            reply.addProperty("rtnMsg", "media part is required");
            return reply.toString();
        }
        uploads.add(upload);
        upload.addProperty("index", uploads.size());
        return StandInServer.sdkReply(upload.toString());
    }

    /** The page of a URL: its title and the header meta the web container reads. */
    private static String page(String name) {
        return "<!DOCTYPE html><html><head><title>" + name + "</title>"
                + "<meta ixriza-sdk-field=\"withHeader\" ixriza-sdk-value=\"true\"></head>"
                + "<body><script>window.nativeOnResponse = function (reply) { console.log(reply); };"
                + "social.request('getUser', JSON.stringify({callbackId: '1', params: {}}));</script></body></html>";
    }

    /** The preload manifest (a JSON array of the page's resources) and the resources it lists. */
    private static byte[] preloadFile(String path) {
        if (path.endsWith("/manifest.json")) {
            return "[\"app.js\", \"app.css\"]".getBytes(StandardCharsets.UTF_8);
        }
        if (path.endsWith("/app.js") || path.endsWith("/app.css")) {
            return ("/* " + path + " */").getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }
}
