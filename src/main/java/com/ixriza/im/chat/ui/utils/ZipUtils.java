/*
 * Extracts a zip archive entry by entry into a target folder, streaming every file through one
 * shared 8 KB buffer. Each entry's path is made canonical and checked against the canonical folder
 * before anything is written. The first entry that fails the check stops the whole extraction with
 * an IOException, and files already extracted stay in place.
 */
package com.ixriza.im.chat.ui.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /** Unpacks the zip into the folder; an entry that would land outside it is refused. */
    public static void UnZipFolder(File zipFile, String outPath) throws IOException {
        // The canonical form resolves ".." and symbolic links, so the later prefix check compares
        // real locations.
        File root = new File(outPath).getCanonicalFile();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(root, entry.getName()).getCanonicalFile();
                // Compared by path components, so a sibling such as "emotions2" is outside "emotions".
                if (!file.toPath().startsWith(root.toPath())) {
                    throw new IOException("zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created here because a file entry may arrive without its
                // directory entry, or before it.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // Reads only the current entry; read returns -1 at the end of the entry, which
                    // ends the copy.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
