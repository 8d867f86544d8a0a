/*
 * String checks for the SDK forms: blank tests, email, password and code formats, and filling a
 * one-value text template.
 */
package com.ixriza.sdk.component.util;

import android.text.TextUtils;
import android.util.Patterns;

public class StringUtil {

    public static boolean isEmpty(String str) {
        // Whitespace-only text counts as empty, so "  " is rejected like null.
        return str == null || str.trim().length() == 0;
    }

    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * Puts the value into a text resource at its %s (or {0}) placeholder.
     */
    public static String documentReplace(String template, String value) {
        if (template == null) {
            return "";
        }
        String text = value == null ? "" : value;
        // Only one placeholder style is filled: "Hi %s {0}" with "Bo" becomes "Hi Bo {0}".
        if (template.contains("%s")) {
            return template.replace("%s", text);
        }
        return template.replace("{0}", text);
    }

    public static boolean isEmailValid(String email) {
        return !isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * 6 to 20 characters, no blanks.
     */
    public static boolean isPasswordValid(String password) {
        // matches needs the whole text to fit, so "abc 123" fails on its space and a 21-character
        // text fails on length.
        return password != null && password.matches("\\S{6,20}");
    }

    /**
     * The emailed verification code: 4 to 8 digits.
     */
    public static boolean isEmailVCodeValid(String code) {
        return code != null && code.trim().matches("\\d{4,8}");
    }
}
