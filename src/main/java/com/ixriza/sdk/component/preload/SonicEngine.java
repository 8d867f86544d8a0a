/*
 * init builds the process-wide instance. preload fetches the manifest and its resources on the
 * configured executor and writes each resource under the MD5 of its absolute URL, inside a folder
 * named from the match key and version. SonicSession looks files up by the same MD5, so a resource
 * is served only when the web view asks for exactly the URL that the manifest entry resolved to.
 */
package com.ixriza.sdk.component.preload;

import android.content.Context;
import android.net.Uri;

import com.ixriza.sdk.component.preload.http.StreamSource;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.component.util.IOUtil;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's web preload: downloads the resources listed in a page's manifest ahead of time, one
 * folder per match key and version, and gives sessions that serve them to the web view.
 * The manifest is a JSON array of resource URLs (relative ones are taken against the manifest's).
 */
public class SonicEngine {

    /**
     * volatile so a thread calling getInstance sees the instance that init built.
     */
    private static volatile SonicEngine instance;

    private final SonicConfig config;
    private final File rootDir;

    private SonicEngine(Context context, SonicConfig config) {
        this.config = config;
        this.rootDir = new File(context.getCacheDir(), "ixriza_preload");
    }

    /**
     * Each call replaces any earlier instance; only the cache dir is taken from the context.
     */
    public static synchronized void init(Context context, SonicConfig config) {
        instance = new SonicEngine(context.getApplicationContext(), config);
    }

    /**
     * Null before init.
     */
    public static SonicEngine getInstance() {
        return instance;
    }

    private File dirOf(String matchKey, String version) {
        // Example: key "lobby" and version "3" hash the text "lobby_3"; a null version hashes as
        // "lobby_null".
        return new File(rootDir, EncryptUtil.md5(matchKey + "_" + version));
    }

    public SonicSession getSession(String matchKey, String version) {
        return new SonicSession(dirOf(matchKey, version));
    }

    /**
     * Downloads, on the config's executor, each resource the manifest lists that is not stored yet.
     */
    public void preload(final String matchKey, final String manifest, final String appId, final String version) {
        if (!config.preloadEnabled || config.executor == null || matchKey == null || manifest == null) {
            return;
        }
        config.executor.execute(new Runnable() {
            @Override
            public void run() {
                File dir = dirOf(matchKey, version);
                // gameid is added only to the manifest request; resource URLs below are resolved
                // against the plain manifest URL.
                String manifestUrl = Uri.parse(manifest).buildUpon().appendQueryParameter("gameid", appId).build().toString();
                JSONArray resources;
                try {
                    // A failed fetch, or a body that is not a JSON array, ends the run after one
                    // "manifest" report.
                    resources = new JSONArray(new String(fetch(manifestUrl), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    report("manifest", manifestUrl, e);
                    return;
                }
                dir.mkdirs();
                for (int i = 0; i < resources.length(); i++) {
                    String url = resources.optString(i);
                    if (url.isEmpty()) {
                        continue;
                    }
                    url = resolve(manifest, url);
                    File file = SonicSession.fileFor(dir, url);
                    // Files already stored are kept, so a rerun fetches only what is missing.
                    if (file.isFile()) {
                        continue;
                    }
                    try {
                        byte[] data = fetch(url);
                        // Writing under a .tmp name and then renaming means an interrupted write
                        // never leaves a partial file under the final name that requestResource
                        // would serve.
                        File tmp = new File(dir, file.getName() + ".tmp");
                        try (OutputStream out = new FileOutputStream(tmp)) {
                            out.write(data);
                        }
                        tmp.renameTo(file);
                    } catch (Exception e) {
                        // A failed resource is reported and the loop moves on to the next one.
                        report("resource", url, e);
                    }
                }
            }
        });
    }

    private static String resolve(String base, String url) {
        return URI.create(base).resolve(url).toString();
    }

    private byte[] fetch(String url) throws Exception {
        // A new source is made for each request and closed in finally, even when open or the copy
        // fails; the whole body is held in memory.
        StreamSource source = config.streamProvider.createStream();
        try {
            source.open(url);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtil.copy(source.getStream(), out);
            return out.toByteArray();
        } finally {
            source.close();
        }
    }

    private void report(String where, String what, Exception e) {
        if (config.eventProvider != null) {
            config.eventProvider.report(where, what, String.valueOf(e));
        }
    }
}
