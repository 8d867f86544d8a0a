/*
 * Runs the chat service inside this process, with all tokens, history, groups, members and
 * blacklists held only in memory and lost when it stops. The long-connection socket listens only
 * on the loopback address, at a port the system picks, and auth hands out that same port.
 */
package com.ixriza.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the IM (chat) backend, which can't be had: a small working replacement.
 * HTTP (on the stand-in server): /im/v1/auth gives the player (gameuid) an IM uid, a token and the
 * long connection's address (127.0.0.1 and this server's own loopback port); /im/v1/config answers
 * the kept chat config; /im/v1/serverTime the time; /im/v1/gdprUserList the kept erased users.
 * Long connection (one JSON object a line, see the client's LongLink): authenticates with the
 * token, puts the user in the default group of its game server, sends the newest 20 messages it
 * missed (a batch the client counts as a gap, older ones it asks as history), relays each
 * message to the other connected users of its conversation, keeps the history it serves back, and
 * keeps groups, members and blacklists; a user lookup answers the game server the user's login gave.
 */
public class ChatServer {

    private static ChatServer running;

    private final ServerSocket socket;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Client> online = new HashMap<>();
    private final List<JsonObject> history = new ArrayList<>();
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    private final Map<String, Set<String>> members = new HashMap<>();
    private final Map<String, Set<String>> blacklists = new HashMap<>();
    /** Each user's game server, as its last login gave it. */
    private final Map<String, String> servers = new HashMap<>();
    private JsonObject imConfig = JsonParser.parseString(
            "{imSwitch:1,privateChatPreview:1,blacklist:1,messageReport:1,messageKeepTime:90}").getAsJsonObject();
    private final List<String> gdprUsers = new ArrayList<>();
    private long lastUid;

    /** Starts the chat server (once) and adds its HTTP endpoints to the stand-in server. */
    static synchronized void register(StandInServer server) throws IOException {
        if (running == null) {
            running = new ChatServer();
        }
        ChatServer chat = running;
        server.handle("/im/v1/auth", chat::auth);
        server.handle("/im/v1/config", r -> StandInServer.sdkReply(chat.config().toString()));
        server.handle("/im/v1/serverTime", r -> StandInServer.sdkReply("{\"time\":" + System.currentTimeMillis() / 1000 + "}"));
        server.handle("/im/v1/gdprUserList", r -> StandInServer.sdkReply(chat.gdpr()));
    }

    public static synchronized ChatServer get() {
        return running;
    }

    private ChatServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "chat-server");
        accept.setDaemon(true);
        accept.start();
        System.out.println("chat server: listening on 127.0.0.1:" + socket.getLocalPort());
    }

    /** The running chat server, for a calls file's java lines (expire, kick). */
    public static ChatServer GetInstance() {
        return get();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** A kept message's text (its data, UTF-8), or null when no message has that uid. */
    public synchronized String text(long messageUid) {
        for (JsonObject m : history) {
            if (m.get("uid").getAsLong() == messageUid) {
                return new String(java.util.Base64.getDecoder().decode(m.get("data").getAsString()), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** Keeps the other player in the player's blacklist, as a block made on another device. */
    public synchronized void block(String uid, String other) {
        blacklists.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(other);
    }

    /** Turns a switch of the chat config on. */
    public synchronized void turnOn(String key) {
        imConfig.addProperty(key, 1);
    }

    /** Replaces the chat config the server answers. */
    public synchronized void setImConfig(JsonObject config) {
        imConfig = config.deepCopy();
    }

    private synchronized JsonObject config() {
        return imConfig.deepCopy();
    }

    private synchronized String gdpr() {
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        gdprUsers.forEach(list::add);
        o.add("uidList", list);
        return o.toString();
    }

    /** The token expires: the user's link drops and the token is refused from now on. */
    public void expire(String uid) {
        Client client;
        synchronized (this) {
            tokens.values().removeIf(uid::equals);
            client = online.remove(uid);
        }
        if (client != null) {
            client.close();
        }
    }

    /** The server puts the user off (status -7 on the client). */
    public void kick(String uid) {
        Client client;
        synchronized (this) {
            client = online.remove(uid);
        }
        if (client != null) {
            client.send(event("kick", uid));
            client.close();
        }
    }

    private String auth(StandInServer.Received request) {
        JsonObject body = request.json();
        String gameUid = body == null || !body.has("gameuid") || body.get("gameuid").isJsonNull() ? "" : body.get("gameuid").getAsString();
        if (gameUid.isEmpty()) {
            return "{\"rtnCode\":\"INVALID_REQUEST_PARAM\",\"rtnMsg\":\"no gameuid\"}";
        }
        String token = UUID.randomUUID().toString();
        synchronized (this) {
            tokens.put(token, gameUid);
        }
        JsonObject answer = new JsonObject();
        // The IM uid handed out is always the gameuid unchanged, and the line is always 0.
        answer.addProperty("uid", gameUid);
        answer.addProperty("token", token);
        answer.addProperty("line", 0);
        answer.addProperty("host", "127.0.0.1");
        answer.addProperty("port", port());
        return StandInServer.sdkReply(answer.toString());
    }

    private void acceptLoop() {
        while (true) {
            try {
                Socket s = socket.accept();
                Client client = new Client(s);
                Thread thread = new Thread(client::run, "chat-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static JsonObject event(String kind, String id) {
        JsonObject e = new JsonObject();
        e.addProperty("op", "event");
        e.addProperty("kind", kind);
        e.addProperty("id", id);
        return e;
    }

    /** A private conversation is the pair of users (and the line); a group one is the group. */
    private static String conversationKey(String user, JsonObject conv) {
        String target = conv.get("target").getAsString();
        String line = conv.has("line") ? conv.get("line").getAsString() : "0";
        if ("Group".equals(conv.get("type").getAsString())) {
            return "g:" + target + ":" + line;
        }
        return user.compareTo(target) < 0 ? "s:" + user + ":" + target + ":" + line : "s:" + target + ":" + user + ":" + line;
    }

    private class Client {
        private final Socket s;
        private OutputStream out;
        private String uid;

        Client(Socket s) {
            this.s = s;
        }

        void run() {
            try (Socket ignored = s) {
                out = s.getOutputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                for (String text; (text = in.readLine()) != null; ) {
                    JsonObject line = JsonParser.parseString(text).getAsJsonObject();
                    String op = line.get("op").getAsString();
                    if (uid == null && !"auth".equals(op)) {
                        return;
                    }
                    if ("auth".equals(op)) {
                        if (!authenticate(line)) {
                            return;
                        }
                    } else if ("bye".equals(op)) {
                        return;
                    } else {
                        JsonObject reply = answer(op, line);
                        reply.addProperty("op", "reply");
                        reply.add("seq", line.get("seq"));
                        if (!reply.has("code")) {
                            reply.addProperty("code", 0);
                        }
                        send(reply);
                    }
                }
            } catch (IOException | RuntimeException e) {
                System.out.println("chat server: " + uid + " link ended: " + e);
            } finally {
                synchronized (ChatServer.this) {
                    if (uid != null && online.get(uid) == this) {
                        online.remove(uid);
                    }
                }
            }
        }

        private boolean authenticate(JsonObject line) {
            String claimed = line.get("uid").getAsString();
            String token = line.get("token").getAsString();
            Client old;
            String joined = null;
            List<JsonObject> missed = new ArrayList<>();
            synchronized (ChatServer.this) {
                if (!claimed.equals(tokens.get(token))) {
                    JsonObject refused = new JsonObject();
                    refused.addProperty("op", "auth");
                    refused.addProperty("code", -5);
                    send(refused);
                    return false;
                }
                uid = claimed;
                old = online.put(uid, this);
                String serverId = line.has("serverId") && !line.get("serverId").isJsonNull() ? line.get("serverId").getAsString() : "0";
                servers.put(uid, serverId);
                // Every user joins exactly one group at login, "world_" plus the serverId the
                // login gives, or "world_0" when it gives none.
                String gid = "world_" + serverId;
                if (!groups.containsKey(gid)) {
                    JsonObject group = new JsonObject();
                    group.addProperty("target", gid);
                    group.addProperty("name", "World " + serverId);
                    group.addProperty("isDefault", true);
                    groups.put(gid, group);
                }
                if (members.computeIfAbsent(gid, k -> new LinkedHashSet<>()).add(uid)) {
                    joined = gid;
                }
                long since = line.has("since") ? line.get("since").getAsLong() : 0;
                for (JsonObject m : history) {
                    if (m.get("ts").getAsLong() > since && concerns(m)) {
                        missed.add(m);
                    }
                }
            }
            if (old != null && old != this) {
                old.send(event("kick", uid));
                old.close();
            }
            JsonObject ok = new JsonObject();
            ok.addProperty("op", "auth");
            ok.addProperty("code", 0);
            send(ok);
            if (joined != null) {
                send(event("join", joined));
            }
            // Only the newest 20 missed messages are pushed. Older ones are never pushed here and
            // can only be had through a history request.
            missed = missed.subList(Math.max(0, missed.size() - 20), missed.size());
            for (int i = 0; i < missed.size(); i++) {
                JsonObject push = new JsonObject();
                push.addProperty("op", "msg");
                push.add("msg", missed.get(i));
                push.addProperty("more", i < missed.size() - 1);
                send(push);
            }
            return true;
        }

        /** Whether a kept message is in one of this user's conversations (caller holds the lock). */
        private boolean concerns(JsonObject m) {
            JsonObject conv = m.getAsJsonObject("conv");
            String target = conv.get("target").getAsString();
            if ("Group".equals(conv.get("type").getAsString())) {
                return members.getOrDefault(target, Set.of()).contains(uid);
            }
            return uid.equals(target) || uid.equals(m.get("from").getAsString());
        }

        private JsonObject answer(String op, JsonObject line) {
            JsonObject reply = new JsonObject();
            switch (op) {
                case "send":
                    return relay(line.getAsJsonObject("msg"));
                case "history":
                    synchronized (ChatServer.this) {
                        String key = conversationKey(uid, line.getAsJsonObject("conv"));
                        long before = line.get("before").getAsLong();
                        List<JsonObject> found = new ArrayList<>();
                        for (JsonObject m : history) {
                            if (key.equals(m.get("key").getAsString()) && (before <= 0 || m.get("uid").getAsLong() < before)) {
                                found.add(m);
                            }
                        }
                        JsonArray list = new JsonArray();
                        found.subList(Math.max(0, found.size() - line.get("count").getAsInt()), found.size()).forEach(list::add);
                        reply.add("messages", list);
                    }
                    return reply;
                case "groups":
                    synchronized (ChatServer.this) {
                        JsonArray list = new JsonArray();
                        groups.forEach((gid, g) -> {
                            if (members.getOrDefault(gid, Set.of()).contains(uid)) {
                                list.add(g);
                            }
                        });
                        reply.add("groups", list);
                    }
                    return reply;
                case "group":
                    synchronized (ChatServer.this) {
                        JsonObject g = groups.get(line.get("gid").getAsString());
                        if (g == null) {
                            reply.addProperty("code", 9);
                        } else {
                            reply.add("group", g);
                        }
                    }
                    return reply;
                case "members":
                    synchronized (ChatServer.this) {
                        JsonArray list = new JsonArray();
                        members.getOrDefault(line.get("gid").getAsString(), Set.of()).forEach(list::add);
                        reply.add("members", list);
                    }
                    return reply;
                case "user":
                    JsonObject user = new JsonObject();
                    user.add("uid", line.get("uid"));
                    // No profile is kept. The name is always the uid itself, and extra holds only
                    // the serverId from that user's last login, which is a JSON null for a user
                    // who never logged in.
                    user.add("name", line.get("uid"));
                    JsonObject extra = new JsonObject();
                    synchronized (ChatServer.this) {
                        extra.addProperty("serverId", servers.get(line.get("uid").getAsString()));
                    }
                    user.addProperty("extra", extra.toString());
                    reply.add("user", user);
                    return reply;
                case "black":
                    synchronized (ChatServer.this) {
                        Set<String> list = blacklists.computeIfAbsent(uid, k -> new LinkedHashSet<>());
                        if (line.get("black").getAsBoolean()) {
                            list.add(line.get("uid").getAsString());
                        } else {
                            list.remove(line.get("uid").getAsString());
                        }
                    }
                    return reply;
                case "blacklist":
                    synchronized (ChatServer.this) {
                        JsonArray list = new JsonArray();
                        blacklists.getOrDefault(uid, Set.of()).forEach(list::add);
                        reply.add("uids", list);
                    }
                    return reply;
                default:
                    // An op this server does not know gets code 100 and the link stays open.
                    reply.addProperty("code", 100);
                    return reply;
            }
        }

        /**
         * Keeps the message (from this user, with the server's id and time) and sends it to the
         * other connected users of its conversation. Refused: 9 not in the group, 246 the peer
         * blocked this user.
         */
        private JsonObject relay(JsonObject msg) {
            JsonObject reply = new JsonObject();
            JsonObject conv = msg.getAsJsonObject("conv");
            String target = conv.get("target").getAsString();
            boolean group = "Group".equals(conv.get("type").getAsString());
            List<Client> to = new ArrayList<>();
            JsonObject kept = msg.deepCopy();
            synchronized (ChatServer.this) {
                if (group && !members.getOrDefault(target, Set.of()).contains(uid)) {
                    reply.addProperty("code", 9);
                    return reply;
                }
                if (!group && blacklists.getOrDefault(target, Set.of()).contains(uid)) {
                    reply.addProperty("code", 246);
                    return reply;
                }
                long ts = Math.max(System.currentTimeMillis(), history.isEmpty() ? 0 : history.get(history.size() - 1).get("ts").getAsLong() + 1);
                kept.addProperty("uid", ++lastUid);
                kept.addProperty("ts", ts);
                kept.addProperty("from", uid);
                kept.addProperty("key", conversationKey(uid, conv));
                history.add(kept);
                for (String member : group ? members.get(target) : Set.of(target)) {
                    Client c = online.get(member);
                    if (c != null && !member.equals(uid)) {
                        to.add(c);
                    }
                }
            }
            JsonObject push = new JsonObject();
            push.addProperty("op", "msg");
            push.add("msg", kept);
            for (Client c : to) {
                c.send(push);
            }
            reply.add("uid", kept.get("uid"));
            reply.add("ts", kept.get("ts"));
            return reply;
        }

        synchronized void send(JsonElement line) {
            try {
                out.write((line.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException | RuntimeException e) {
                close();
            }
        }

        void close() {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
