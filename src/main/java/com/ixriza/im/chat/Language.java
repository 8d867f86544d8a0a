/*
 * Two helpers around the chat language: a right-to-left test that falls back to the device locale,
 * and a call that forces a locale into a context's resources.
 */
package com.ixriza.im.chat;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/** The chat's language: right-to-left for Arabic and Farsi. */
public class Language {

    public static boolean isArOrFa() {
        String language = IMParameter.getInstance().getLanguage();
        if (TextUtils.isEmpty(language)) {
            language = Locale.getDefault().getLanguage();
        }
        // A prefix match, so "ar", "ar-EG" and "fa_IR" all count as right-to-left.
        return language.startsWith("ar") || language.startsWith("fa");
    }

    /** Puts the given language into the context's resources. */
    public static void updateLanguage(Context context, String language) {
        if (context == null || TextUtils.isEmpty(language)) {
            return;
        }
        Configuration configuration = context.getResources().getConfiguration();
        // setLocale changes the Configuration object the resources return, and updateConfiguration
        // then applies it to those resources.
        configuration.setLocale(new Locale(language));
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }
}
