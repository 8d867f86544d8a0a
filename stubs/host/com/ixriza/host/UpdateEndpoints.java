package com.ixriza.host;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Small working replacement for the game's update server (host "sdkCommon"): serves the patches
 * kept under stubs/host/updates/&lt;gameVersion&gt;/&lt;patchVersion&gt;/ (the last patch version
 * in name order), each zipped once when asked for.
 *
 * POST /v1/game/update/info  reqdata {gameVersion, patchVersion} -> {updateType 0 none | 1 patch,
 *   gameVersion, patchVersion, patchUrl, patchSize, patchMd5}; no patch when the game has it already
 * GET  /update/patches/&lt;gameVersion&gt;/&lt;patchVersion&gt;.zip -> the zip
 */
final class UpdateEndpoints {

    static final String UPDATES_DIR = "stubs/host/updates";

    private final Map<String, byte[]> zips = new HashMap<>();

    static void register(StandInServer server) {
        UpdateEndpoints updates = new UpdateEndpoints();
        server.handle("/v1/game/update/info", updates::info);
        server.handleDownloads("/update/patches/", updates::patch);
    }

    private String info(StandInServer.Received request) throws IOException {
        JsonObject reqdata = request.reqdata();
        String gameVersion = reqdata.has("gameVersion") ? reqdata.get("gameVersion").getAsString() : "";
        String installed = reqdata.has("patchVersion") ? reqdata.get("patchVersion").getAsString() : "";
        String patchVersion = latestPatch(gameVersion);
        JsonObject answer = new JsonObject();
        answer.addProperty("gameVersion", gameVersion);
        if (patchVersion == null || patchVersion.equals(installed)) {
            answer.addProperty("updateType", 0);
            return StandInServer.sdkReply(answer.toString());
        }
        byte[] zip = zip(gameVersion, patchVersion);
        answer.addProperty("updateType", 1);
        answer.addProperty("patchVersion", patchVersion);
        answer.addProperty("patchUrl", "http://127.0.0.1:" + StandInServer.PORT + "/update/patches/"
                + gameVersion + "/" + patchVersion + ".zip");
        answer.addProperty("patchSize", zip.length);
        answer.addProperty("patchMd5", md5(zip));
        return StandInServer.sdkReply(answer.toString());
    }

    private byte[] patch(StandInServer.Received request) throws IOException {
        String[] parts = request.path.substring("/update/patches/".length()).split("/");
        if (parts.length != 2 || !parts[1].endsWith(".zip")) {
            return null;
        }
        String patchVersion = parts[1].substring(0, parts[1].length() - 4);
        return new File(new File(UPDATES_DIR, parts[0]), patchVersion).isDirectory() ? zip(parts[0], patchVersion) : null;
    }

    private static String latestPatch(String gameVersion) {
        String[] patches = gameVersion.isEmpty() || gameVersion.contains("..") ? null : new File(UPDATES_DIR, gameVersion).list();
        String latest = null;
        for (String patch : patches == null ? new String[0] : patches) {
            if (latest == null || patch.compareTo(latest) > 0) {
                latest = patch;
            }
        }
        return latest;
    }

    private synchronized byte[] zip(String gameVersion, String patchVersion) throws IOException {
        String key = gameVersion + "/" + patchVersion;
        if (!zips.containsKey(key)) {
            Path root = new File(new File(UPDATES_DIR, gameVersion), patchVersion).toPath();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                    zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
                    zip.write(Files.readAllBytes(file));
                    zip.closeEntry();
                }
            }
            zips.put(key, bytes.toByteArray());
        }
        return zips.get(key);
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
