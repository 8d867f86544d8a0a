/*
 * Encrypts and decrypts text with DES using the 8-character key from getKey, which is derived from
 * the current app id and package name. Callers pass getKey() to both encrypt and decrypt, and
 * every failure yields null.
 */
package com.ixriza.ctk.device;

import android.util.Base64;

import com.ixriza.ctk.CTKLibrary;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES (CBC, PKCS5) for the cached SLB addresses; text in and Base64 out. The key is made on the
 * device from the app id and package name, so the cache only opens for this app.
 */
public class DesCipher {

    public static String getKey() {
        CTKLibrary ctk = CTKLibrary.getInstance();
        // Package name is the HMAC data and app id its key; the hex digest's first 8 characters
        // are 8 ASCII bytes, the length DES needs. Call after initCTK so both inputs are set.
        return Digests.hmacSha256(String.valueOf(ctk.getPackageName()), String.valueOf(ctk.getAppId())).substring(0, 8);
    }

    public static String encrypt(String key, String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.logError("DesCipher encrypt: " + e);
            // Null means either null input or a failed encryption; callers cannot tell them apart.
            return null;
        }
    }

    public static String decrypt(String key, String cipherText) {
        if (cipherText == null) {
            return null;
        }
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.logError("DesCipher decrypt: " + e);
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // A key shorter than 8 bytes makes DESKeySpec or the IV throw; encrypt and decrypt catch
        // that and return null.
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(keyBytes, 0, 8));
        return cipher;
    }
}
