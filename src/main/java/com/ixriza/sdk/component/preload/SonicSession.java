/*
 * Maps a requested URL to its preload file using the same MD5 naming that SonicEngine writes with,
 * and wraps the file in a WebResourceResponse when it is present.
 */
package com.ixriza.sdk.component.preload;

import android.webkit.WebResourceResponse;

import com.ixriza.sdk.component.util.EncryptUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLConnection;

/**
 * Serves a page's preloaded resources from one preload folder (one match key and version).
 */
public class SonicSession {

    private final File dir;

    SonicSession(File dir) {
        this.dir = dir;
    }

    /**
     * Shared with SonicEngine.preload; both sides must hash the identical URL string.
     */
    static File fileFor(File dir, String url) {
        return new File(dir, EncryptUtil.md5(url));
    }

    /**
     * The stored copy of url, or null so the web view loads it from the network.
     */
    public WebResourceResponse requestResource(String url) {
        if (url == null) {
            return null;
        }
        File file = fileFor(dir, url);
        if (!file.isFile()) {
            return null;
        }
        // Query and fragment are cut before guessing, e.g. "app.css?v=2" becomes "app.css".
        String path = url.split("[?#]")[0];
        String mime = URLConnection.guessContentTypeFromName(path);
        // Fallback for when the guess returns nothing; any type other than .js or .css is served
        // as octet-stream.
        if (mime == null) {
            mime = path.endsWith(".js") ? "application/javascript" : path.endsWith(".css") ? "text/css" : "application/octet-stream";
        }
        try {
            // FileNotFoundException here means the file vanished after the check, and null sends
            // the request to the network.
            return new WebResourceResponse(mime, "UTF-8", new FileInputStream(file));
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
