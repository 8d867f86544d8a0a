/*
 * Copies every plain file from the app's database folder and from files/log into an "im_export"
 * folder under the app's external files folder, then shows a toast with the number of files copied
 * and the target path. A missing source folder is skipped, and a file that fails to copy is left
 * out of the count.
 */
package com.ixriza.im.chat.ui.utils;

import android.app.Activity;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Debug help: copies the chat's databases and logs to the app's external files folder. */
public class FileUtils {

    public static void exportLogsAndDbToSdcard(Activity activity) {
        if (activity == null) {
            return;
        }
        File target = new File(activity.getExternalFilesDir(null), "im_export");
        int copied = 0;
        // The path of a database named "x" serves only to find the database folder; no such
        // database needs to exist.
        File dbDir = activity.getDatabasePath("x").getParentFile();
        for (File dir : new File[]{dbDir, new File(activity.getFilesDir(), "log")}) {
            // A folder that does not exist makes listFiles return null, and the loop skips it.
            File[] files = dir == null ? null : dir.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                // Subfolders are skipped, and only copies that succeed are counted.
                if (file.isFile() && copy(file, new File(target, file.getName()))) {
                    copied++;
                }
            }
        }
        // For example, two databases and one log copied show "3 files -> " followed by the export
        // path.
        Toast.makeText(activity, copied + " files -> " + target.getPath(), Toast.LENGTH_SHORT).show();
    }

    private static boolean copy(File from, File to) {
        // Creates the export folder if needed; an existing file with the same name is overwritten.
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            // Any error, including a missing external files folder, counts as a failed copy
            // instead of stopping the export.
            return false;
        }
    }
}
