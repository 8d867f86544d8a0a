/*
 * File helpers that report failure through their return value, never by throwing: copying with
 * folder creation, quiet cursor closing and recursive delete.
 */
package com.ixriza.sdk.component.util;

import android.database.Cursor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtil {

    /**
     * Copies src over dst, making dst's folder; false when it fails.
     */
    public static boolean copy(File src, File dst) {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if the folder can't be made, opening the output
            // stream fails and copy returns false.
            parent.mkdirs();
        }
        // An existing dst is truncated; try-with-resources closes both streams even when
        // IOUtil.copy throws.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            IOUtil.copy(in, out);
            return true;
        } catch (Exception e) {
            LogUtil.e("FileUtil", "copy failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Closes the cursor, ignoring null and any failure.
     */
    public static void closeQuietly(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes the file, or the folder with all it holds; false when something stays.
     */
    public static boolean deleteDir(File dir) {
        // listFiles returns null for plain files and for unreadable folders, so those go straight
        // to delete.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        // A path that is already gone also counts as success.
        return dir.delete() || !dir.exists();
    }
}
