/*
 * Builds a language tag from the system-wide locale, falling back to the JVM default.
 */
package com.ixriza.sdk.component.toolkit;

import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

class LanguageInfo {

    /**
     * 获取设备语言, e.g. "en-US", or just "en" when the locale has no country.
     */
    static String getDeviceLanguage() {
        // The system configuration holds the device language even when the app overrides its own
        // locale; the JVM default is the fallback.
        Locale locale = null;
        try {
            // API 24 added the locale list, whose first entry is the top preference; earlier
            // versions keep a single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = Resources.getSystem().getConfiguration().getLocales().get(0);
            } else {
                locale = Resources.getSystem().getConfiguration().locale;
            }
        } catch (Exception e) {
            // A failure only prints the trace, and the default locale is used instead.
            e.printStackTrace();
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Example: language "zh" with country "CN" gives "zh-CN".
        return !TextUtils.isEmpty(country) ? language + "-" + country : language;
    }
}
