/*
 * Loads the SDK's encrypted configuration and returns it as plain text. decryptConfig takes the
 * ciphertext from a Base64 string resource or, when there is none, from a packaged asset read by
 * readStreamBytes, and then AES-CBC decrypts it with a fixed key and IV. Callers receive either
 * the decrypted UTF-8 text or an exception, because every failure is thrown rather than handled
 * here.
 */
package com.ixriza.sdk.core.config;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class ConfigDecryptor {
    /**
     * Reads the encrypted config from the string resource ixriza_config_text as Base64 when that
     * resource exists, otherwise from the asset IxriZaSdkConfig.txt as raw bytes, then AES-CBC
     * decrypts it to UTF-8 text.
     */
    static String decryptConfig(Context context) throws Exception {
        // The key and IV are fixed byte arrays built from string literals. The IV must be exactly
        // one AES block (16 bytes), or cipher.init rejects it.
        byte[] keyStr = "MGk01bO6PyIiA6Dc".getBytes("UTF-8");
        byte[] ivStr = "s6tsKLr6kbnTC1bK".getBytes("UTF-8");
        byte[] result;
        // getIdentifier returns 0 when no such string resource is bundled, and that 0 is what
        // selects the asset fallback below.
        int strResId = context.getResources().getIdentifier("ixriza_config_text", "string", context.getPackageName());
        if (strResId != 0) {
            String str = context.getResources().getString(strResId);
            result = Base64.decode(str, Base64.DEFAULT);
        } else {
            // If the asset is also missing, open throws an IOException, which propagates to the
            // caller.
            InputStream is = context.getAssets().open("IxriZaSdkConfig.txt");
            result = readStreamBytes(is);
        }

        // A blank resource decodes to an empty array, so both sources are checked here, before the
        // cipher sees any input.
        if (result == null || result.length == 0) {
            throw new IllegalArgumentException("找不到onemt_config_text字符串或onemt-sdk-config.json配置文件，解密失败！");
        }

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        Key sKeySpec = new SecretKeySpec(keyStr, "AES");
        AlgorithmParameterSpec paramSpec = new IvParameterSpec(ivStr);
        cipher.init(Cipher.DECRYPT_MODE, sKeySpec, paramSpec);
        // A wrong key, wrong IV or corrupted input usually surfaces here as a padding exception,
        // which propagates unchanged.
        byte[] decryptResult = cipher.doFinal(result);
        return new String(decryptResult, "UTF-8");
    }

    private static byte[] readStreamBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[100];
        int len = 0;
        // Copies in chunks of up to 100 bytes until read signals end of stream with -1.
        while ((len = inputStream.read(buffer, 0, 100)) > 0) {
            bos.write(buffer, 0, len);
        }
        byte[] result = bos.toByteArray();
        return result;
    }
}
