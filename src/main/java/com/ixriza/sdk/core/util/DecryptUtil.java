/*
 * String transforms used by the SDK: a byte shift that lowers every UTF-8 byte by one, and
 * AES/CBC/PKCS5Padding encryption and decryption with Base64 text. Empty or null input yields ""
 * from every method. The AES methods return the input unchanged on any failure, so callers cannot
 * tell a failed call from a result.
 */
package com.ixriza.sdk.core.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DecryptUtil {



    public static String decrypt(String input) {
        if (TextUtils.isEmpty(input)) return "";
        try {
            // Each byte of the UTF-8 encoding is decremented, e.g. "b" (0x62) becomes "a" (0x61).
            // Multibyte characters are shifted byte by byte as well.
            byte[] data = input.getBytes("UTF-8");
            for (int i = 0; i < data.length; i++) {
                --data[i];
            }
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String aesEncrypt(String data, byte[] keyStr, byte[] ivStr) {
        if (TextUtils.isEmpty(data)) return "";
        try {
            // AES accepts keys of 16, 24 or 32 bytes, and CBC needs a 16-byte IV. Other sizes make
            // init throw, which returns data unchanged.
            SecretKeySpec key = new SecretKeySpec(keyStr, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(ivStr);
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            // getBytes() uses the platform default charset, which is UTF-8 on Android, matching
            // the UTF-8 decode in aesDecrypt.
            byte[] encrypted = cipher.doFinal(data.getBytes());
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // error happens
            return data;
        }
    }

    public static String aesDecrypt(String data, byte[] keyStr, byte[] ivStr) {
        if (TextUtils.isEmpty(data)) return "";
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec key = new SecretKeySpec(keyStr, "AES");
            IvParameterSpec iv = new IvParameterSpec(ivStr);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            // Expects the single-line Base64 produced by aesEncrypt. A wrong key or IV usually
            // fails the padding check and returns the Base64 input as is.
            byte[] encrypted = Base64.decode(data, Base64.NO_WRAP);
            return new String(cipher.doFinal(encrypted), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // error happens
            return data;
        }
    }


}
