/*
 * Turns strings into encrypted Base64 text and back by wrapping three native byte transforms. Each
 * wrapper handles empty input itself, converts text to bytes, calls a native method and converts
 * the result; failures are printed and mapped to an empty result. The static block loads the
 * native libraries once, on first use of the class.
 */
package com.ixriza.sdk.billing.internal.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.ixriza.sdk.component.logger.IxriZaLogger;

public class CryptUtil {

    static {
        try {
            if (Build.VERSION.SDK_INT < 19) {
                System.loadLibrary("crypto");
                System.loadLibrary("ssl");
            }
            System.loadLibrary("cryptutil");
        } catch (UnsatisfiedLinkError e) {
            // A load failure is logged and swallowed, so the class still initializes and the
            // native methods fail only when they are called.
            IxriZaLogger.logError(e);
            e.printStackTrace();
        }
    }


    /**
     * Uses the platform default charset; catching Throwable means a missing native library also
     * yields an empty string.
     */
    public static String aesEncrypt(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            byte[] bytes = str.getBytes();
            byte[] result = aesEncryptForByte(bytes);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns an empty string for empty input or a null native result, but null when Base64
     * decoding or the native call throws.
     */
    public static String aesDecrypt(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            byte[] tempArr = Base64.decode(str, Base64.NO_WRAP);
            String result = "";
            byte[] resultArr = aesDecryptForByte(tempArr);
            if (resultArr != null) {
                result = new String(resultArr);
            }
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The limit caps both the input length and the Base64 length: n bytes encode to 4*ceil(n/3)
     * chars, so with limit 8 a 6-byte result gives 8 chars and passes, while 7 bytes give 12 chars
     * and return empty.
     */
    public static String xorEncryptWithBase64(String str, int limit) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        if (str.length() > limit) {
            return "";
        }
        try {
            byte[] bytes = str.getBytes("UTF-8");
            byte[] result = xorEncryptForByte(bytes);
            String resultStr = Base64.encodeToString(result, Base64.NO_WRAP);
            if (!TextUtils.isEmpty(resultStr) && resultStr.length() <= limit) {
                return resultStr;
            }
            return "";
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Runs the same native xorEncryptForByte transform on the UTF-8 bytes and reads the result
     * back as UTF-8; empty input or an Exception gives an empty string.
     */
    public static String xorDecryptWithBase64(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            byte[] bytes = str.getBytes("UTF-8");
            byte[] result = xorEncryptForByte(bytes);
            return new String(result, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static native byte[] aesEncryptForByte(byte[] bytes);

    public static native byte[] aesDecryptForByte(byte[] bytes);

    public static native byte[] xorEncryptForByte(byte[] bytes);
}
