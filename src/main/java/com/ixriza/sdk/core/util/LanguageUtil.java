/*
 * Converts IxriZaLanguage values to Locale objects, applies them through AppUtil, and reads and
 * formats the device locale. The enum-to-Locale chain appears twice, in getLocaleForLang and
 * updateLanguage, so an added language must be added to both. Device locale reads use the resource
 * configuration and fall back to the JVM default locale when that read throws. Formatted tags use
 * "language-COUNTRY" with a hyphen, or just the language when the country is empty.
 */
package com.ixriza.sdk.core.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.IxriZaLanguage;

import java.util.Locale;

public class LanguageUtil {

    /**
     * Returns null for a null lang or any enum value not listed below. Callers must handle null.
     */
    public static Locale getLocaleForLang(IxriZaLanguage lang) {
        Locale locale = null;
        if (lang == IxriZaLanguage.ARABIC) {
            locale = new Locale("ar");
        } else if (lang == IxriZaLanguage.DEUTSCH) {
            // GERMAN, FRENCH and ENGLISH are language-only constants, so no country is set. The
            // two Chinese constants carry a country (CN and TW).
            locale = Locale.GERMAN;
        } else if (lang == IxriZaLanguage.FRENCH) {
            locale = Locale.FRENCH;
        } else if (lang == IxriZaLanguage.ESPANOL) {
            locale = new Locale("es");
        } else if (lang == IxriZaLanguage.PORTUGAL) {
            locale = new Locale("pt");
        } else if (lang == IxriZaLanguage.RUSSIAN) {
            locale = new Locale("ru");
        } else if (lang == IxriZaLanguage.FARSI) {
            locale = new Locale("fa");
        } else if (lang == IxriZaLanguage.ITALIAN) {
            locale = new Locale("it");
        } else if (lang == IxriZaLanguage.TURKISH) {
            locale = new Locale("tr");
        } else if (lang == IxriZaLanguage.KOREAN) {
            locale = new Locale("ko");
        } else if (lang == IxriZaLanguage.JAPANESE) {
            locale = new Locale("ja");
        } else if (lang == IxriZaLanguage.THAI) {
            locale = new Locale("th");
        } else if (lang == IxriZaLanguage.INDONESIAN) {
            // "in" is the older ISO 639 code for Indonesian, which is the form Android's Locale
            // reports as its language.
            locale = new Locale("in");
        } else if (lang == IxriZaLanguage.POLISH) {
            locale = new Locale("pl");
        } else if (lang == IxriZaLanguage.ROMANIAN) {
            locale = new Locale("ro");
        } else if (lang == IxriZaLanguage.DUTCH) {
            locale = new Locale("nl");
        } else if (lang == IxriZaLanguage.VIETNAMESE) {
            locale = new Locale("vi");
        } else if (lang == IxriZaLanguage.SWEDISH) {
            locale = new Locale("sv");
        } else if (lang == IxriZaLanguage.SIMPLIFIED_CHINESE) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (lang == IxriZaLanguage.TRADITIONAL_CHINESE) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (lang == IxriZaLanguage.ENGLISH) {
            locale = Locale.ENGLISH;
        }
        return locale;
    }

    /**
     * Does nothing for a null context or lang. It repeats the same mapping as getLocaleForLang
     * instead of calling it, so edits must be mirrored in both chains.
     */
    public static void updateLanguage(Context context, IxriZaLanguage lang) {
        if (context == null || lang == null) {
            return;
        }
        Locale locale = null;
        if (lang == IxriZaLanguage.ARABIC) {
            locale = new Locale("ar");
        } else if (lang == IxriZaLanguage.DEUTSCH) {
            locale = Locale.GERMAN;
        } else if (lang == IxriZaLanguage.FRENCH) {
            locale = Locale.FRENCH;
        } else if (lang == IxriZaLanguage.ESPANOL) {
            locale = new Locale("es");
        } else if (lang == IxriZaLanguage.PORTUGAL) {
            locale = new Locale("pt");
        } else if (lang == IxriZaLanguage.RUSSIAN) {
            locale = new Locale("ru");
        } else if (lang == IxriZaLanguage.FARSI) {
            locale = new Locale("fa");
        } else if (lang == IxriZaLanguage.ITALIAN) {
            locale = new Locale("it");
        } else if (lang == IxriZaLanguage.TURKISH) {
            locale = new Locale("tr");
        } else if (lang == IxriZaLanguage.KOREAN) {
            locale = new Locale("ko");
        } else if (lang == IxriZaLanguage.JAPANESE) {
            locale = new Locale("ja");
        } else if (lang == IxriZaLanguage.THAI) {
            locale = new Locale("th");
        } else if (lang == IxriZaLanguage.INDONESIAN) {
            locale = new Locale("in");
        } else if (lang == IxriZaLanguage.POLISH) {
            locale = new Locale("pl");
        } else if (lang == IxriZaLanguage.ROMANIAN) {
            locale = new Locale("ro");
        } else if (lang == IxriZaLanguage.DUTCH) {
            locale = new Locale("nl");
        } else if (lang == IxriZaLanguage.VIETNAMESE) {
            locale = new Locale("vi");
        } else if (lang == IxriZaLanguage.SWEDISH) {
            locale = new Locale("sv");
        } else if (lang == IxriZaLanguage.SIMPLIFIED_CHINESE) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (lang == IxriZaLanguage.TRADITIONAL_CHINESE) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (lang == IxriZaLanguage.ENGLISH) {
            locale = Locale.ENGLISH;
        }

        // An unmapped language leaves the app's current locale untouched instead of passing null
        // to AppUtil.
        if (locale != null) {
            AppUtil.updateLanguage(context, locale);
        }
    }


    /**
     * Reads from IxriZaCore's application. If the core is not initialized, the resulting exception
     * is logged and the JVM default locale is used instead.
     */
    public static String getDeviceLanguage() {
        Locale locale = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Configuration.getLocales exists only from API 24 (N), and its first entry is the
                // top user preference. Older versions expose a single locale field.
                locale = IxriZaCore.getApplication().getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = IxriZaCore.getApplication().getResources().getConfiguration().locale;
            }
        } catch (Exception e) {
            IxriZaLogger.logError(e);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Locale.Category also requires API 24, hence the same version split in the
                // fallback.
                locale = Locale.getDefault(Locale.Category.DISPLAY);
            } else {
                locale = Locale.getDefault();
            }
        }
        if (locale == null) {
            return "";
        }
        //获取语言码
        String language = locale.getLanguage();

        //获取国家码
        String country = locale.getCountry();

        // Locale.SIMPLIFIED_CHINESE gives "zh-CN", Locale.ENGLISH gives "en", and a locale with an
        // empty language and country gives "".
        String lang = !TextUtils.isEmpty(country) ? language + "-" + country : language;
        return lang;
    }

    /**
     * Same formatting as the no-argument overload, applied to a caller-supplied locale. A null
     * locale gives "".
     */
    public static String getDeviceLanguage(Locale locale) {
        if (locale == null) {
            return "";
        }
        //获取语言码
        String language = locale.getLanguage();

        //获取国家码
        String country = locale.getCountry();

        String lang = !TextUtils.isEmpty(country) ? language + "-" + country : language;
        return lang;
    }

    /**
     * Uses the caller's context rather than IxriZaCore and does not log. A null context falls into
     * the catch and returns the default locale.
     */
    public static Locale getDeviceLocale(Context context) {
        Locale locale = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = Locale.getDefault(Locale.Category.DISPLAY);
            } else {
                locale = Locale.getDefault();
            }
        }
        return locale;

    }

}
