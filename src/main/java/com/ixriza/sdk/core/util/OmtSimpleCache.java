/*
 * Keeps one process-wide instance bound to a folder in the app cache dir, which is created with
 * the first context passed to get. Each key maps to one file, and all reads and writes lock on
 * that single instance.
 */
package com.ixriza.sdk.core.util;

import android.content.Context;

import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.component.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A small disk key/value cache of strings: one file a key, under the app's cache dir.
 */
public class OmtSimpleCache {

    /**
     * volatile lets the double-checked lock in get publish a fully built instance to other
     * threads.
     */
    private static volatile OmtSimpleCache instance;

    private final File dir;

    private OmtSimpleCache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static OmtSimpleCache get(Context context) {
        if (instance == null) {
            synchronized (OmtSimpleCache.class) {
                if (instance == null) {
                    instance = new OmtSimpleCache(new File(context.getCacheDir(), "OmtSimpleCache"));
                }
            }
        }
        return instance;
    }

    private File fileOf(String key) {
        // Files are named by EncryptUtil.md5 of the key, not by the key text itself.
        return new File(dir, EncryptUtil.md5(key));
    }

    public synchronized void put(String key, String value) {
        if (value == null) {
            // Storing null removes the key, so getAsString then returns null.
            remove(key);
            return;
        }
        try (OutputStream out = new FileOutputStream(fileOf(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A failed write deletes the partial file, so a later read finds the key absent
            // instead of half a value.
            fileOf(key).delete();
        }
    }

    /**
     * Null when the key is absent or unreadable.
     */
    public synchronized String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            IOUtil.copy(in, bytes);
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized boolean remove(String key) {
        // False when the key had no file or the delete failed.
        return fileOf(key).delete();
    }
}
