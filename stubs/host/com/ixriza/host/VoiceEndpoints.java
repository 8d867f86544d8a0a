package com.ixriza.host;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Small working replacement for the SDK's voice file server (host "voice"): keeps each uploaded
 * voice file under the id it answers with and serves it back.
 *
 * POST /file/upload?appid&amp;timestamp&amp;sign  multipart, part "file" -> {fileid}
 * GET  /file/download?appid&amp;timestamp&amp;fileid&amp;sign -> {url} (INVALID_REQUEST_PARAM for an unknown id)
 * GET  /voice/files/&lt;fileid&gt; -> the file's bytes (404 when unknown)
 * Calls without appid, timestamp and sign are refused with INVALID_SIGN.
 */
public final class VoiceEndpoints {

    private static final Map<String, byte[]> files = new HashMap<>();
    private static int uploads;

    static void register(StandInServer server) {
        server.handle("/file/upload", VoiceEndpoints::upload);
        server.handle("/file/download", VoiceEndpoints::download);
        server.handleDownloads("/voice/files/", request -> file(request.path.substring("/voice/files/".length())));
    }

    /** The ids of the files kept. */
    public static synchronized java.util.Set<String> fileIds() {
        return new java.util.HashSet<>(files.keySet());
    }

    private static synchronized byte[] file(String id) {
        return files.get(id);
    }

    private static synchronized String upload(StandInServer.Received request) {
        if (!signed(query(request))) {
            return error("INVALID_SIGN", "appid, timestamp and sign are required");
        }
        byte[] data = filePart(request.bytes);
        if (data == null || data.length == 0) {
            return error("INVALID_REQUEST_PARAM", "no file");
        }
        String id = "v" + (++uploads) + "_" + Long.toHexString(System.nanoTime());
        files.put(id, data);
        JsonObject answer = new JsonObject();
        answer.addProperty("fileid", id);
        return StandInServer.sdkReply(answer.toString());
    }

    private static synchronized String download(StandInServer.Received request) {
        Map<String, String> query = query(request);
        if (!signed(query)) {
            return error("INVALID_SIGN", "appid, timestamp and sign are required");
        }
        String id = query.get("fileid");
        if (id == null || !files.containsKey(id)) {
            return error("INVALID_REQUEST_PARAM", "no such file");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("url", "http://127.0.0.1:" + StandInServer.PORT + "/voice/files/" + id);
        return StandInServer.sdkReply(answer.toString());
    }

    private static boolean signed(Map<String, String> query) {
        return !query.getOrDefault("appid", "").isEmpty() && !query.getOrDefault("timestamp", "").isEmpty()
                && !query.getOrDefault("sign", "").isEmpty();
    }

    private static Map<String, String> query(StandInServer.Received request) {
        Map<String, String> params = new HashMap<>();
        for (String pair : request.query == null ? new String[0] : request.query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The content of the multipart part named "file" (null when there is none). */
    private static byte[] filePart(byte[] body) {
        int lineEnd = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (lineEnd <= 2 || body[0] != '-' || body[1] != '-') {
            return null;
        }
        byte[] delimiter = ("\r\n" + new String(body, 0, lineEnd, StandardCharsets.ISO_8859_1))
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int start = lineEnd + 2; ; ) {
            int headersEnd = indexOf(body, headerEnd, start);
            int end = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (end < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"file\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, end);
            }
            start = end + delimiter.length + 2;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String error(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rtnCode", code);
        reply.addProperty("rtnMsg", message);
        return reply.toString();
    }
}
