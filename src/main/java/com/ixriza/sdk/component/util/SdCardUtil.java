/*
 * Stores and reads small string values as files on shared external storage, one file a key under a
 * fixed root folder. Every write passes the value through an optional Encryptor's encrypt and
 * every read through its decrypt, so the same Encryptor must be given both ways. The WithCheck
 * methods first test that the storage is mounted; the plain ones go straight to the file and hide
 * failures by returning "" or logging.
 */
package com.ixriza.sdk.component.util;

import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Small text files on shared external storage, under &lt;storage&gt;/IxriZaSDK/&lt;dir&gt;/&lt;name&gt;, so
 * that they outlive a reinstall. An Encryptor, when given, turns the value into what is stored and
 * back.
 */
public class SdCardUtil {

    private static final String ROOT = "IxriZaSDK";

    public interface Encryptor {
        String encrypt(String value);

        String decrypt(String stored);
    }

    /**
     * Keeps the value unreadable at a glance: Base64 of the bytes in reverse order.
     */
    public static class DefaultEncryptor implements Encryptor {
        @Override
        public String encrypt(String value) {
            // Worked example: "ab" gives bytes 0x61 0x62, reversed to 0x62 0x61, which encode as
            // "YmE=".
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            return Base64.encodeToString(reverse(bytes), Base64.NO_WRAP);
        }

        @Override
        public String decrypt(String stored) {
            // Undoes encrypt step by step in reverse: Base64 decode, reverse the bytes back, then
            // read them as UTF-8.
            return new String(reverse(Base64.decode(stored, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        }

        private static byte[] reverse(byte[] bytes) {
            byte[] result = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                result[i] = bytes[bytes.length - 1 - i];
            }
            return result;
        }
    }

    private static File getDir(String dir) {
        File root = new File(Environment.getExternalStorageDirectory(), ROOT);
        // A null or empty dir puts files straight into the root folder.
        return dir == null || dir.isEmpty() ? root : new File(root, dir);
    }

    private static boolean isWritable() {
        // Only a read-write mount counts; read-only or missing storage makes this false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Saves only when the storage is mounted.
     */
    public static void saveToSdWithCheck(String dir, String fileName, String value, Encryptor encryptor) {
        if (isWritable()) {
            saveToSd(dir, fileName, value, encryptor);
        }
    }

    /**
     * "" when the storage is not mounted.
     */
    public static String readFromSdWithCheck(String dir, String fileName, Encryptor encryptor) {
        return isWritable() ? readFromSd(dir, fileName, encryptor) : "";
    }

    /**
     * Failures are logged and swallowed.
     */
    public static void saveToSd(String dir, String key, String value, Encryptor encryptor) {
        try {
            File folder = getDir(dir);
            // When mkdirs fails and the folder is still missing, control goes to the catch below,
            // so nothing is written.
            if (!folder.exists() && !folder.mkdirs()) {
                throw new IllegalStateException("cannot create " + folder);
            }
            // A null value is stored as an empty string, so reading it back gives "" rather than
            // null.
            String text = value == null ? "" : value;
            if (encryptor != null) {
                text = encryptor.encrypt(text);
            }
            // Opening the stream truncates any earlier file of this key, so a save replaces the
            // old value.
            FileOutputStream out = new FileOutputStream(new File(folder, key));
            try {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            LogUtil.e("saveToSd " + key + ": " + e.getMessage());
        }
    }

    /**
     * "" when the file is absent or can't be read.
     */
    public static String readFromSd(String dir, String key, Encryptor encryptor) {
        File file = new File(getDir(dir), key);
        if (!file.isFile()) {
            return "";
        }
        try {
            FileInputStream in = new FileInputStream(file);
            String text;
            try {
                text = new String(IOUtil.toByteArray(in), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
            return encryptor != null ? encryptor.decrypt(text) : text;
        } catch (Exception e) {
            // Covers read errors and a decrypt that throws, such as on text that is not valid
            // Base64 for DefaultEncryptor.
            return "";
        }
    }

    public static void deleteFromSd(String dir, String key) {
        File file = new File(getDir(dir), key);
        if (file.exists()) {
            file.delete();
        }
    }

    public static Set<String> getAllFileNamesFromSd(String dir) {
        Set<String> names = new HashSet<>();
        // list gives null when the folder is missing or not a directory; that case returns an
        // empty set.
        String[] list = getDir(dir).list();
        if (list != null) {
            for (String name : list) {
                names.add(name);
            }
        }
        return names;
    }
}
