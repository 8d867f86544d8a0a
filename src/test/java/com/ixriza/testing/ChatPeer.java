/*
 * Drives a chat test from both ends. startChat brings the game up with a player online and starts
 * IM init, storing the init outcome in initResult and every callback the chat makes to the game in
 * gameCalls. openChatScreen opens the chat fragment and waits for the world group. A second user
 * is played over the IM server directly: login gets auth data over HTTP and sends it as the first
 * line on a raw socket, and a daemon thread queues every JSON line the server pushes for next and
 * heard to take. say and heard share one logged-in peer per game uid in a static map, so heard
 * needs a uid that say has already used.
 */
package com.ixriza.testing;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.chat.R;
import com.ixriza.host.ChatServer;
import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.ui.IMFragment;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.OneMTIMSDK;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.entry.OneMTSDK;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/**
 * Test helper for the chat: starts the game with a player online and the chat logged in, and plays
 * a second chat user (another device) over the IM server's own wire.
 */
public final class ChatPeer {

    /** What the chat told the game, as "method json" lines. */
    public static final List<String> gameCalls = new CopyOnWriteArrayList<>();
    /**
     * Stays null until init calls back, then holds "complete" or "failure <code>". It is volatile
     * because the callback thread writes it while the test thread polls it.
     */
    public static volatile String initResult;

    /** The other players the start's calls file plays (java lines), by game uid. */
    private static final java.util.Map<String, ChatPeer> players = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The one connection of this peer: send writes to it and the reader thread started in the
     * constructor reads from it.
     */
    private final Socket socket;
    /**
     * Filled only by the reader thread and drained by next and heard. next throws away lines whose
     * op does not match, so a "msg" pushed while say waits for its "reply" never reaches heard.
     */
    private final BlockingQueue<JsonObject> lines = new LinkedBlockingQueue<>();

    /** Game started, player gameUid online on server 7, chat init called (not yet waited for). */
    public static void startChat(String gameUid) {
        // The game comes first, so the online call and IM init run against a launched activity.
        GameHost.startGame();
        // Server "7" here matches the "World 7" title openChatScreen waits for and the serverId
        // that login sends for other players.
        OneMTSDK.gameOnline("player" + gameUid, gameUid, "7", "10", "0");
        // Only starts init: the outcome arrives later through the callback, so callers still have
        // to wait on initResult.
        OneMTIMSDK.initIM(IxriZaCore.getApplication(), new OneMTIMSDK.IIMInitCallback() {
            @Override
            public void onComplete() {
                initResult = "complete";
            }

            @Override
            public void onFailure(String code, String message) {
                initResult = "failure " + code;
            }
        }, new OneMTIMSDK.IMCallback() {
            // Each callback is stored as "<tag> <json>". The list is copy-on-write so a test can
            // read it while callbacks are still adding.
            public void onLatestMessage(JSONObject obj) { gameCalls.add("latest " + obj); }
            public void onParseMsgContent(JSONObject obj) { gameCalls.add("parse " + obj); }
            public void onMessageItemClick(JSONObject obj) { gameCalls.add("click " + obj); }
            public void onUnreadMessageCount(JSONObject obj) { gameCalls.add("unread " + obj); }
            public void onPortraitClick(JSONObject obj) { gameCalls.add("portrait " + obj); }
            public void onUIChanged(boolean visible) { gameCalls.add("ui " + visible); }
        });
    }

    /** The chat screen as the game opens it (IMIntentUtil.startIMFragment), once it shows the world group. */
    public static View openChatScreen() {
        FragmentActivity activity = (FragmentActivity) IxriZaCore.getGameActivity();
        IMIntentUtil.startIMFragment(activity, new Bundle());
        // The fragment is looked up by its class name used as tag. If it is not there yet, getView
        // on null throws here.
        View screen = activity.getSupportFragmentManager().findFragmentByTag(IMFragment.class.getName()).getView();
        TextView title = screen.findViewById(R.id.tv_center_title_conversation);
        // The title only reads "World 7" once the group of the player's server has loaded.
        // runUntil gives up after about 30 s and the assert then fails.
        assertTrue(GameHost.runUntil(() -> "World 7".contentEquals(title.getText())));
        return screen;
    }

    public static boolean connected() {
        return ChatManager.Instance().getConnectionStatus() == 1;
    }

    /** Another player logs in to the chat (IM auth over HTTP, then the long connection). */
    public static ChatPeer login(String gameUid) throws Exception {
        // The auth endpoint answers with an envelope whose rspData is URL-encoded JSON. That
        // decoded object is reused as the socket's auth line once op and serverId are added.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:18765/im/v1/auth").openConnection();
        http.setDoOutput(true);
        // The body is built by string concatenation, so the uid must not contain a quote or
        // backslash.
        http.getOutputStream().write(("{\"gameuid\":\"" + gameUid + "\"}").getBytes(StandardCharsets.UTF_8));
        JsonObject envelope = JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject auth = JsonParser.parseString(URLDecoder.decode(envelope.get("rspData").getAsString(), "UTF-8")).getAsJsonObject();
        // The constructor starts the reader before auth is sent, so the server's answer cannot
        // arrive unread.
        ChatPeer peer = new ChatPeer(new Socket("127.0.0.1", ChatServer.get().port()));
        auth.addProperty("op", "auth");
        auth.addProperty("serverId", "7");
        // Returns without waiting: the "auth" answer is left in the queue, and say takes it with
        // next("auth").
        peer.send(auth);
        return peer;
    }

    /** For a calls file: another player (logged in on first use) sends the words to a Group or Single target. */
    public static String say(String gameUid, String type, String target, String... words) throws Exception {
        ChatPeer peer = players.get(gameUid);
        if (peer == null) {
            peer = login(gameUid);
            // Waits for the auth answer before the first message, so a new player's send follows a
            // finished auth.
            peer.next("auth");
            players.put(gameUid, peer);
        }
        // Words are joined by single spaces, so say("2", "Group", "w", "hi", "all") sends "hi
        // all".
        peer.sendMessage(type, target, 1, String.join(" ", words));
        // Gives the reply line as JSON text, or "null" when none came within 10 s. Any lines of
        // other ops queued before it are dropped.
        return String.valueOf(peer.next("reply"));
    }

    /** For a calls file: the texts pushed to that player since it last looked. */
    public static String heard(String gameUid) {
        List<String> texts = new java.util.ArrayList<>();
        // poll does not wait, so only lines already queued count, and an empty queue gives "[]".
        // Lines that are not "msg" are consumed and dropped.
        for (JsonObject line; (line = players.get(gameUid).lines.poll()) != null; ) {
            if ("msg".equals(line.get("op").getAsString())) {
                // The pushed data is base64 of UTF-8 text, decoded back to the words that were
                // sent.
                texts.add(new String(java.util.Base64.getDecoder().decode(line.getAsJsonObject("msg").get("data").getAsString()), StandardCharsets.UTF_8));
            }
        }
        return texts.toString();
    }

    private ChatPeer(Socket socket) {
        this.socket = socket;
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    // Each line must be one JSON object. A line that fails to parse throws, and
                    // the catch below then ends the reader for good.
                    lines.add(JsonParser.parseString(line).getAsJsonObject());
                }
            } catch (Exception ignored) {
                // peer closed
            }
        });
        // As a daemon, the reader does not keep the JVM alive after the tests end.
        reader.setDaemon(true);
        reader.start();
    }

    public void send(JsonObject line) throws Exception {
        OutputStream out = socket.getOutputStream();
        // The wire is newline-delimited: one JSON object per line.
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Sends a message {conv:{type,target,line:0},ctype,data (UTF-8 text, sent base64)}. */
    public void sendMessage(String type, String target, int ctype, String text) throws Exception {
        // Gson parses this leniently, which accepts single quotes. type and target are pasted in
        // as they are, so they must not contain a quote. Text "hi" goes out as data "aGk=". seq,
        // line and ts are always 1, 0 and 0.
        send(JsonParser.parseString("{op:'send',seq:1,msg:{conv:{type:'" + type + "',target:'" + target
                + "',line:0},ctype:" + ctype + ",data:'" + java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))
                + "',ts:0}}").getAsJsonObject());
    }

    /** The next line with this op (within 10 s; null when none came). */
    public JsonObject next(String op) throws InterruptedException {
        // One deadline, 10 s from the call, covers all lines examined, not each line.
        long end = System.currentTimeMillis() + 10_000;
        // Each poll waits for what is left of the deadline, but at least 1 ms. Lines with another
        // op are discarded and the loop polls again. null ends it once the time is up.
        for (JsonObject line; (line = lines.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null; ) {
            if (op.equals(line.get("op").getAsString())) {
                return line;
            }
        }
        return null;
    }
}
