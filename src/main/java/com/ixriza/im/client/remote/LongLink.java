/*
 * Keeps one JSON-lines link to the server, redialling after a drop, on a daemon thread that the
 * constructor starts. run() dials, writes the auth line, then reads lines and routes each by its
 * op: the auth answer sets the status, a reply goes to the Reply stored under its seq in pending,
 * and any other line goes to the Listener. request() may be called from any thread. Each stored
 * Reply is answered exactly once, either by its reply line or with CODE_NOT_CONNECTED when the
 * link drops. close() clears wanted so the loop stops instead of dialling again.
 */
package com.ixriza.im.client.remote;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The long connection to the IM server: one JSON object a line over a plain TCP socket. The first
 * line authenticates {op:"auth",uid,token,serverId,since}; requests carry a "seq" that the server's
 * {op:"reply",seq,code,...} answers; the server also pushes {op:"msg"} and {op:"event"} lines.
 * While wanted, a lost link is dialled again every few seconds.
 */
class LongLink {

    /**
     * Status values: 0 before each dial, 1 once the server accepts auth, -1 when a link was lost
     * and a retry follows, or the server's nonzero auth code on refusal, after which the thread
     * stops. Calls come on the link thread.
     */
    interface Listener {
        void onStatus(int status);

        /** A pushed line (msg or event). */
        void onPush(JsonObject line);
    }

    interface Reply {
        /** code 0 is success; the whole reply line is given. */
        void onReply(int code, JsonObject reply);
    }

    static final int RETRY_MS = 3000;
    /** The code given to requests that cannot be sent or get no answer before the link goes. */
    static final int CODE_NOT_CONNECTED = -1;

    private final String host;
    private final int port;
    private final JsonObject auth;
    private final Listener listener;
    /**
     * Request numbers start at 1, and one is used even by a request that is answered offline.
     */
    private final AtomicInteger seq = new AtomicInteger();
    private final Map<Integer, Reply> pending = new ConcurrentHashMap<>();
    private volatile boolean wanted = true;
    private volatile boolean authed;
    private volatile Socket socket;
    private OutputStream out;

    LongLink(String host, int port, JsonObject auth, Listener listener) {
        this.host = host;
        this.port = port;
        this.auth = auth;
        this.listener = listener;
        // Dialling starts at once; the daemon flag keeps this thread from holding the process
        // open.
        Thread thread = new Thread(this::run, "im-long-link");
        thread.setDaemon(true);
        thread.start();
    }

    boolean isConnected() {
        return authed;
    }

    private void run() {
        while (wanted) {
            listener.onStatus(0);
            try (Socket s = new Socket()) {
                // Published before connecting so that close() can close the socket and cut a
                // pending connect short.
                socket = s;
                // close() may have run before socket was set and so missed this socket; checking
                // wanted again stops that dial.
                if (!wanted) {
                    return;
                }
                // Gives up after 5 seconds; the resulting IOException leads to a retry.
                s.connect(new InetSocketAddress(host, port), 5000);
                out = s.getOutputStream();
                // The auth line is always the first one sent, and requests are refused until its
                // answer sets authed.
                write(auth);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                for (String text; (text = in.readLine()) != null; ) {
                    // A line that is not a JSON object, or that lacks op, throws a
                    // RuntimeException that ends this connection like a read error and leads to a
                    // redial.
                    JsonObject line = JsonParser.parseString(text).getAsJsonObject();
                    String op = line.get("op").getAsString();
                    if ("auth".equals(op)) {
                        int code = line.get("code").getAsInt();
                        if (code != 0) {
                            // A token the server refuses: reconnecting with it is useless.
                            wanted = false;
                            listener.onStatus(code);
                            return;
                        }
                        authed = true;
                        listener.onStatus(1);
                    } else if ("reply".equals(op)) {
                        Reply reply = pending.remove(line.get("seq").getAsInt());
                        if (reply != null) {
                            // A reply without a code counts as success (0). A seq with no stored
                            // Reply, for example one already failed by failPending, is dropped.
                            reply.onReply(line.has("code") ? line.get("code").getAsInt() : 0, line);
                        }
                    } else {
                        listener.onPush(line);
                    }
                }
            } catch (IOException | RuntimeException e) {
                Log.e("OneMTIM", "long link: " + e);
            }
            // Reached at every end of a connection: a server close (readLine gives null), an
            // error, or close().
            authed = false;
            socket = null;
            failPending();
            if (!wanted) {
                return;
            }
            listener.onStatus(-1);
            try {
                // Waits RETRY_MS, 3 seconds, between attempts; an interrupt ends the thread
                // without another status.
                Thread.sleep(RETRY_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Sends a request; the reply comes on the link's thread (CODE_NOT_CONNECTED when offline). */
    void request(JsonObject request, Reply reply) {
        int id = seq.incrementAndGet();
        request.addProperty("seq", id);
        if (!authed) {
            // Offline requests are answered at once, on the caller's thread, with an empty object.
            reply.onReply(CODE_NOT_CONNECTED, new JsonObject());
            return;
        }
        // Stored before writing so that a reply read on the link thread right after the write
        // always finds it.
        pending.put(id, reply);
        try {
            write(request);
        } catch (IOException e) {
            // remove() gives null if failPending already answered this Reply, so it is never
            // called twice.
            Reply r = pending.remove(id);
            if (r != null) {
                r.onReply(CODE_NOT_CONNECTED, new JsonObject());
            }
        }
    }

    /**
     * Synchronized so that lines from request threads, the auth line and the bye line never
     * interleave on the stream.
     */
    private synchronized void write(JsonObject line) throws IOException {
        if (out == null) {
            throw new IOException("not connected");
        }
        out.write((line.toString() + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private void failPending() {
        // ConcurrentHashMap allows removal while iterating. Taking each entry with remove() means
        // a Reply claimed here is not also answered in request().
        for (Integer id : pending.keySet()) {
            Reply r = pending.remove(id);
            if (r != null) {
                r.onReply(CODE_NOT_CONNECTED, new JsonObject());
            }
        }
    }

    /** Ends the link for good (a "bye" first, so the server drops the user at once). */
    void close() {
        // Cleared first so that run() returns instead of redialling once the socket close below
        // breaks its read.
        wanted = false;
        try {
            JsonObject bye = new JsonObject();
            bye.addProperty("op", "bye");
            if (authed) {
                write(bye);
            }
        } catch (IOException ignored) {
            // closed below anyway
        }
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
