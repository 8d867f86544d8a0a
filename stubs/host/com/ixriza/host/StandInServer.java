package com.ixriza.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the SDK's own backends, which can't be had: one small HTTP server on 127.0.0.1:18765,
 * the address that the encrypted SDK config's urlHosts give every SDK host. Each area of the SDK gets
 * its handler here (a map path -> handler); a handler keeps what it receives and answers from it.
 * Every request is recorded and logged in one line; unknown paths get HTTP 404.
 *
 * Areas so far:
 * - server config (POST /v0.1/client/config, signed): answers the kept server-config document when the
 *   client's updateTime is older than the document's, "{}" (no change) otherwise.
 * - account: guest/channel login, user info, sync, security password (AccountEndpoints).
 * - email account: /v5/passport/login|reg|bind, /v5/user/getInfo, /email/* (EmailEndpoints).
 * - avatar (AvatarEndpoints), game update and patch download (UpdateEndpoints).
 * - SDK log upload and network trace report: see CoreEndpoints.
 * - CTK report API, business data and Kafka (ReportEndpoints).
 * - chat (/im/v1/*): see ChatServer.
 * - voice files: upload and download of message voices (VoiceEndpoints).
 * - social: support flag, game player, H5 pages, uploads, preload (SocialEndpoints).
 */
public class StandInServer {

    public static final int PORT = 18765;
    /** The server-config document the server starts from. */
    public static final String SERVER_CONFIG_FILE = "stubs/host/server-config.json";

    /** One request as the server received it. */
    public static class Received {
        public final String method;
        public final String path;
        /** The body; in an SDK body the URL-encoded "reqdata" is replaced by its decoded JSON. */
        public final String body;
        /** The body as it came (what a signature covers). */
        public final String raw;
        /** The Host header the client sent. */
        public String host;
        /** The URL's query (null when none) and the body's bytes as they came. */
        public final String query;
        public final byte[] bytes;

        Received(String method, String path, String query, byte[] bytes) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.bytes = bytes;
            this.raw = new String(bytes, StandardCharsets.UTF_8);
            this.body = decodeBody(raw);
        }

        /** The body as JSON (null when it is not a JSON object). */
        public JsonObject json() {
            try {
                JsonElement element = JsonParser.parseString(body);
                return element.isJsonObject() ? element.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** The SDK request's decoded reqdata (an empty object when there is none). */
        public JsonObject reqdata() {
            JsonObject json = json();
            return json != null && json.has("reqdata") && json.get("reqdata").isJsonObject()
                    ? json.getAsJsonObject("reqdata") : new JsonObject();
        }

        @Override
        public String toString() {
            // A file upload's bytes are not printed whole.
            return method + " " + path + (query != null ? "?" + query : "") + " "
                    + (body.length() > 400 ? body.substring(0, 400) + "... (" + bytes.length + " bytes)" : body);
        }
    }

    /** Thrown by a handler to answer with another HTTP status (body "{}"). */
    public static class HttpStatus extends IOException {
        public final int status;

        public HttpStatus(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }

    /** Answers one request with the text of the reply body (HTTP 200). */
    public interface Handler {
        String handle(Received request) throws IOException;
    }

    /** Answers one download request with the bytes of a file (HTTP 200), null when there is none (404). */
    public interface BytesHandler {
        byte[] handle(Received request) throws IOException;
    }

    private static StandInServer running;

    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, BytesHandler> downloads = new HashMap<>();
    private final List<Received> received = new ArrayList<>();
    private JsonObject serverConfig;

    /** Starts the server once (later calls return the running one). */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer();
            running.server.start();
            System.out.println("server: listening on http://127.0.0.1:" + PORT + "/");
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    private StandInServer() throws IOException {
        serverConfig = JsonParser.parseString(new String(
                Files.readAllBytes(new File(SERVER_CONFIG_FILE).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        handlers.put("/v0.1/client/config", this::clientConfig);
        CoreEndpoints.register(this);
        BillingEndpoints.register(this);
        AccountEndpoints.register(this);
        EmailEndpoints.register(this);
        PushEndpoints.register(this);
        AvatarEndpoints.register(this);
        UpdateEndpoints.register(this);
        ReportEndpoints.register(this);
        ChatServer.register(this);
        FacebookGoogleEndpoints.register(this);
        VoiceEndpoints.register(this);
        SocialEndpoints.register(this);
        ChatUiEndpoints.register(this);
        AccountEndpoints.follow(this);
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            throw new IOException("port " + PORT + " is in use (another start or test running?)", e);
        }
        server.createContext("/", this::exchange);
    }

    /** Adds (or replaces) the handler of a path. */
    public synchronized void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** The handler of a path (null when none). */
    public synchronized Handler handler(String path) {
        return handlers.get(path);
    }

    /** Adds (or replaces) the download handler of every path under a prefix ending in "/". */
    public synchronized void handleDownloads(String prefix, BytesHandler handler) {
        downloads.put(prefix, handler);
    }

    /** Every request received so far, oldest first. */
    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    public synchronized JsonObject serverConfig() {
        return serverConfig.deepCopy();
    }

    /** Replaces the kept server-config document. */
    public synchronized void setServerConfig(JsonObject document) {
        serverConfig = document.deepCopy();
    }

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Received request = new Received(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), readBody(exchange));
            request.host = exchange.getRequestHeaders().getFirst("Host");
            Handler handler;
            synchronized (this) {
                received.add(request);
                handler = handlers.get(path);
            }
            System.out.println("server: " + request);
            BytesHandler download = handler == null ? download(path) : null;
            if (download != null) {
                byte[] bytes = download.handle(request);
                exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes == null ? new byte[0] : bytes);
                }
                return;
            }
            if (handler == null) {
                reply(exchange, 404, "{}");
                return;
            }
            String answer;
            try {
                answer = handler.handle(request);
            } catch (HttpStatus e) {
                reply(exchange, e.status, "{}");
                return;
            } catch (IOException | RuntimeException e) {
                System.out.println("server: " + path + " failed: " + e);
                reply(exchange, 500, "{}");
                return;
            }
            reply(exchange, 200, answer);
        } finally {
            exchange.close();
        }
    }

    private synchronized BytesHandler download(String path) {
        String prefix = path.substring(0, path.lastIndexOf('/') + 1);
        for (; !prefix.isEmpty(); prefix = prefix.substring(0, prefix.lastIndexOf('/', prefix.length() - 2) + 1)) {
            if (downloads.containsKey(prefix)) {
                return downloads.get(prefix);
            }
        }
        return null;
    }

    /** The server config area: the document when the client's copy is older, "{}" otherwise. */
    private String clientConfig(Received request) {
        if (!CoreEndpoints.signed(request.raw)) {
            return CoreEndpoints.invalidSign();
        }
        JsonObject reqdata = request.reqdata();
        long clientTime = reqdata.has("updateTime") ? reqdata.get("updateTime").getAsLong() : 0;
        synchronized (this) {
            long documentTime = serverConfig.has("updateTime") ? serverConfig.get("updateTime").getAsLong() : 0;
            return sdkReply(clientTime < documentTime ? serverConfig.toString() : "{}");
        }
    }

    /** The SDK's reply envelope around the JSON text of the answer. */
    public static String sdkReply(String data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rtnCode", "SUCCESS");
        reply.addProperty("rtnMsg", "");
        reply.addProperty("rspData", URLEncoder.encode(data, StandardCharsets.UTF_8));
        return reply.toString();
    }

    /** An SDK body with its URL-encoded "reqdata" decoded in place; any other body as it came. */
    private static String decodeBody(String body) {
        try {
            JsonElement element = JsonParser.parseString(body);
            if (element.isJsonObject() && element.getAsJsonObject().has("reqdata")
                    && element.getAsJsonObject().get("reqdata").isJsonPrimitive()) {
                JsonObject json = element.getAsJsonObject();
                String reqdata = URLDecoder.decode(json.get("reqdata").getAsString(), StandardCharsets.UTF_8);
                json.add("reqdata", JsonParser.parseString(reqdata));
                return json.toString();
            }
        } catch (RuntimeException e) {
            // not an SDK body: kept as it came
        }
        return body;
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        boolean gzip = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"));
        try (InputStream in = gzip ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
