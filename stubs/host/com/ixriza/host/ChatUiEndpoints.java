package com.ixriza.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the chat backend's screen services (a small working replacement): message reports
 * are kept; translations come from the table a caller gives (original text to translated text),
 * for the kept messages asked for; user settings are kept per player; language channels are the
 * list a caller gives, with each player's chosen one kept.
 */
public class ChatUiEndpoints {

    /** Original text to its translation, as the translation backend would answer. */
    public static final Map<String, String> translations = new HashMap<>();
    /** The reports received (their reqdata). */
    public static final List<JsonObject> reports = new ArrayList<>();
    /** gameuid to {type: status}. */
    public static final Map<String, Map<Integer, Integer>> settings = new HashMap<>();
    /** The language channels offered ({id, name, status}). */
    public static final List<JsonObject> channels = new ArrayList<>();
    /** gameuid to the chosen channel's id. */
    public static final Map<String, String> chosenChannels = new HashMap<>();

    static void register(StandInServer server) {
        server.handle("/im/v1/report", r -> {
            synchronized (reports) {
                reports.add(r.reqdata());
            }
            return StandInServer.sdkReply("{}");
        });
        server.handle("/im/v1/translate", ChatUiEndpoints::translate);
        server.handle("/im/v1/userSetting", r -> {
            JsonObject data = r.reqdata();
            synchronized (settings) {
                settings.computeIfAbsent(gameUid(r), k -> new HashMap<>())
                        .put(data.get("type").getAsInt(), data.get("status").getAsInt());
            }
            return StandInServer.sdkReply("{}");
        });
        server.handle("/app/lang/getChannelList", ChatUiEndpoints::channelList);
        server.handle("/app/lang/getChannel", r -> {
            String id;
            synchronized (chosenChannels) {
                id = chosenChannels.get(gameUid(r));
            }
            JsonObject channel = find(id);
            return StandInServer.sdkReply(channel == null ? "{}" : channel.toString());
        });
        server.handle("/app/lang/changeChannel", r -> {
            String id = r.reqdata().get("channelId").getAsString();
            if (find(id) == null) {
                return "{\"rtnCode\":\"INVALID_REQUEST_PARAM\",\"rtnMsg\":\"no such channel\"}";
            }
            synchronized (chosenChannels) {
                chosenChannels.put(gameUid(r), id);
            }
            return StandInServer.sdkReply("{}");
        });
    }

    private static String gameUid(StandInServer.Received r) {
        JsonObject body = r.json();
        return body != null && body.has("gameuid") ? body.get("gameuid").getAsString() : "";
    }

    /** {messageList: [{mid, content}]} for the asked messages whose text the table translates. */
    private static String translate(StandInServer.Received r) {
        JsonElement ids = JsonParser.parseString(r.reqdata().get("messageIds").getAsString());
        JsonArray list = new JsonArray();
        for (JsonElement id : ids.getAsJsonArray()) {
            String text = ChatServer.get().text(id.getAsLong());
            String translated;
            synchronized (translations) {
                translated = text == null ? null : translations.get(text);
            }
            if (translated != null) {
                JsonObject item = new JsonObject();
                item.addProperty("mid", id.getAsLong());
                item.addProperty("content", translated);
                list.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("messageList", list);
        return StandInServer.sdkReply(answer.toString());
    }

    /** One page ({page, pageSize}) of the channels, with the total. */
    private static String channelList(StandInServer.Received r) {
        JsonObject data = r.reqdata();
        int page = Math.max(1, data.get("page").getAsInt());
        int size = Math.max(1, data.get("pageSize").getAsInt());
        JsonArray list = new JsonArray();
        synchronized (channels) {
            for (int i = (page - 1) * size; i < Math.min(channels.size(), page * size); i++) {
                list.add(channels.get(i));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("pageSize", size);
            answer.addProperty("total", channels.size());
            answer.add("list", list);
            return StandInServer.sdkReply(answer.toString());
        }
    }

    private static JsonObject find(String id) {
        synchronized (channels) {
            for (JsonObject c : channels) {
                if (c.get("id").getAsString().equals(id)) {
                    return c;
                }
            }
        }
        return null;
    }
}
