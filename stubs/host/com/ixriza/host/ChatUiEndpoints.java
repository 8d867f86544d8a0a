package com.ixriza.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the chat backend's screen services (a small working replacement): message reports
 * are kept; translations come from the table a caller gives (original text to translated text),
 * for the kept messages asked for; user settings are kept per player; language channels are the
 * list a caller gives, with each player's chosen one kept. Resource packs (avatar, sticker, word
 * list zips) are the ones a caller gives, served at /im/res/NAME.zip and each file of a pack at
 * /im/res/NAME/FILE. For the calls file: offerEmotionPack (a folder as a sticker pack named in the
 * chat config), offerTranslation (a text's translation) and say (another player sends a text).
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

    /** Resource packs by name: the zip's bytes. */
    public static final Map<String, byte[]> packs = new HashMap<>();

    static void register(StandInServer server) {
        server.handleDownloads("/im/res/", r -> resource(r.path.substring("/im/res/".length())));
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

    private static byte[] resource(String path) throws IOException {
        int slash = path.indexOf('/');
        byte[] zip;
        synchronized (packs) {
            zip = packs.get(slash < 0 ? path.replaceFirst("\\.zip$", "") : path.substring(0, slash));
        }
        if (zip == null || slash < 0) {
            return zip;
        }
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.getName().equals(path.substring(slash + 1))) {
                    return in.readAllBytes();
                }
            }
        }
        return null;
    }

    /**
     * Keeps the folder's files zipped as the sticker pack name and names it (alone) in the chat
     * config the server answers from now on; answers the pack's URL.
     */
    public static String offerEmotionPack(String name, String folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = new File(folder).listFiles(File::isFile);
            for (File f : files == null ? new File[0] : files) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
            }
        }
        synchronized (packs) {
            packs.put(name, bytes.toByteArray());
        }
        String url = "http://127.0.0.1:" + StandInServer.PORT + "/im/res/" + name + ".zip";
        ChatServer.get().setImConfig(JsonParser.parseString("{imSwitch:1,privateChatPreview:1,blacklist:1,messageReport:1,"
                + "messageKeepTime:90,expressions:[{name:'" + name + "',url:'" + url + "'}]}").getAsJsonObject());
        return url;
    }

    /** Offers a language channel (its status: 1 open, 2 busy) and turns the config's channel switch on. */
    public static void offerChannel(String id, String name, String status) {
        JsonObject channel = new JsonObject();
        channel.addProperty("id", id);
        channel.addProperty("name", name);
        channel.addProperty("status", Integer.parseInt(status));
        synchronized (channels) {
            channels.add(channel);
        }
        ChatServer.get().turnOn("langChannelSwitch");
    }

    /** The translation backend translates the text (one word) as the words given. */
    public static void offerTranslation(String text, String... words) {
        synchronized (translations) {
            translations.put(text, String.join(" ", words));
        }
    }

    /** The player (gameUid) has blocked the other player: the chat server keeps it. */
    public static void block(String gameUid, String other) {
        ChatServer.get().block(gameUid, other);
    }

    /**
     * Another player (gameUid, on server 7) logs in to the chat, prints the messages it gets (those
     * it missed), and sends the words as a text to target (a group "world_N", else the player with
     * that id); answers the server's reply code.
     */
    public static int say(String gameUid, String target, String... words) throws Exception {
        return send(gameUid, target, List.of(String.join(" ", words)));
    }

    /** The same player sends count texts, "1" to count, in one login; answers the last reply code. */
    public static int talk(String gameUid, String target, String count) throws Exception {
        List<String> texts = new ArrayList<>();
        for (int i = 1; i <= Integer.parseInt(count); i++) {
            texts.add(String.valueOf(i));
        }
        return send(gameUid, target, texts);
    }

    private static int send(String gameUid, String target, List<String> texts) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.PORT + "/im/v1/auth").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(("{\"gameuid\":\"" + gameUid + "\"}").getBytes(StandardCharsets.UTF_8));
        JsonObject envelope = JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject auth = JsonParser.parseString(URLDecoder.decode(envelope.get("rspData").getAsString(), "UTF-8")).getAsJsonObject();
        auth.addProperty("op", "auth");
        auth.addProperty("serverId", "7");
        StringBuilder lines = new StringBuilder(auth + "\n");
        for (String text : texts) {
            JsonObject msg = JsonParser.parseString("{op:'send',seq:1,msg:{conv:{type:'" + (target.startsWith("world_") ? "Group" : "Single")
                    + "',target:'" + target + "',line:0},ctype:1,ts:0}}").getAsJsonObject();
            msg.getAsJsonObject("msg").addProperty("data", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
            lines.append(msg).append("\n");
        }
        try (Socket socket = new Socket("127.0.0.1", ChatServer.get().port())) {
            OutputStream out = socket.getOutputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out.write(lines.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
            int replies = 0;
            for (String line; (line = in.readLine()) != null; ) {
                JsonObject o = JsonParser.parseString(line).getAsJsonObject();
                if ("msg".equals(o.get("op").getAsString())) {
                    JsonObject m = o.getAsJsonObject("msg");
                    System.out.println("chat: " + gameUid + " got from " + m.get("from").getAsString() + " (type " + m.get("ctype")
                            + "): " + (m.has("data") ? new String(Base64.getDecoder().decode(m.get("data").getAsString()), StandardCharsets.UTF_8) : ""));
                }
                boolean reply = "reply".equals(o.get("op").getAsString());
                if (reply && ++replies == texts.size() || o.has("code") && o.get("code").getAsInt() != 0) {
                    out.write("{\"op\":\"bye\"}\n".getBytes(StandardCharsets.UTF_8));
                    return o.get("code").getAsInt();
                }
            }
        }
        return -1;
    }
}
