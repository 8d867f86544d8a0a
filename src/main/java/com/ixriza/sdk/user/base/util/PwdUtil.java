/*
 * Turns an SDK password into its stored form by placing it between two string resources and
 * hashing the result twice with MD5 into lowercase hex.
 */
package com.ixriza.sdk.user.base.util;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.user.base.R;

import java.security.MessageDigest;

public class PwdUtil {
    public static String encryptSDKPwd(String pwd) {

        String two_m = IxriZaCore.getApplicationContext().getString(R.string.en_word_one) + pwd + IxriZaCore.getApplicationContext().getString(R.string.en_word_two);
        // The outer md5Hex hashes the 32-character hex text of the inner digest, not its raw
        // bytes.
        return md5Hex(md5Hex(two_m));
    }

    private static String md5Hex(String str) {

        char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
                'b', 'c', 'd', 'e', 'f'};
        byte[] strChar;
        byte[] temp;

        try {
            strChar = str.getBytes();

            MessageDigest alg = MessageDigest.getInstance("MD5");
            alg.update(strChar);
            temp = alg.digest();
            int j = temp.length;
            char[] data = new char[j * 2];
            for (int i = 0, k = 0; i < j; i++) {
                byte byte0 = temp[i];
                // Each digest byte becomes two hex characters, high nibble first; for example,
                // 0xA3 gives 'a' then '3', and & 0xf drops the sign bits the shift carries in.
                data[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
                data[k++] = HEX_DIGITS[byte0 & 0xf];
            }

            String condition = new String(data);

            return condition;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception yields empty text, which encryptSDKPwd would then hash again in its outer
        // call.
        return "";

    }

}
