/*
 * Computes HMAC-SHA256 as lower-case hex text, as used to derive DesCipher's key.
 */
package com.ixriza.ctk.device;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Digests {

    /**
     * HMAC-SHA256 of data with key, as lower-case hex.
     */
    public static String hmacSha256(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // A null key is turned into the text "null"; a null data throws inside the try.
            mac.init(new SecretKeySpec(String.valueOf(key).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking and %02x give two digits per byte, so the result is always 64
                // characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, including null data, surfaces as an unchecked IllegalStateException, so
            // callers need no checked-exception handling.
            throw new IllegalStateException(e);
        }
    }
}
