/*
 * Enum of the game languages the SDK supports, each tied to a code string that toString also
 * returns. Static helpers map an ordinal, a Locale or a code string back to a constant and return
 * null when nothing matches. Two more helpers read and write the chosen code in a
 * shared-preferences file.
 */
package com.ixriza.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.util.LanguageUtil;

import java.util.Locale;

/**
 * 语言
 */
public enum IxriZaLanguage {
    ARABIC("ar"),//阿拉伯语
    ENGLISH("en"),//英语
    DEUTSCH("de"),//德语
    ESPANOL("es"),//西班牙语
    FRENCH("fr"),//法语
    RUSSIAN("ru"),//俄语
    ITALIAN("it"),//意大利语
    PORTUGAL("pt"),//葡萄牙语
    FARSI("fa"),//波斯语
    TURKISH("tr"),//土耳其语
    KOREAN("ko"),//韩语
    JAPANESE("ja"),//日语
    THAI("th"),//泰语
    INDONESIAN("id"),//印度尼西亚语
    POLISH("pl"),//波兰语
    ROMANIAN("ro"),//罗马尼亚语
    DUTCH("nl"),//荷兰语
    VIETNAMESE("vi"),//越南语
    SWEDISH("sv"),//瑞典语
    /**
     * The two Chinese constants keep a region suffix, so they are matched on the full code, while
     * other codes are compared without their region.
     */
    SIMPLIFIED_CHINESE("zh-CN"),//中文简体
    TRADITIONAL_CHINESE("zh-TW");//繁体中文

    private static String SP_NAME = "Sdk_Language";
    private static String KEY_LANGUAGE = "language";

    private String lang;

    IxriZaLanguage(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }

    @Override
    public String toString(){
        return lang;
    }

    /**
     * Linear search by declaration position; an index outside the range, negative included, gives
     * null. Reordering the constants changes what each index means.
     */
    public static IxriZaLanguage getLanguageByIndex(int index) {
        for (IxriZaLanguage language : IxriZaLanguage.values()) {
            if (language.ordinal() == index) {
                return language;
            }
        }

        return null;
    }

    /**
     * Compares each constant's code with LanguageUtil.getDeviceLanguage(locale) and gives null
     * when none matches.
     */
    public static IxriZaLanguage getLanguageByLocale(Locale locale) {
        for (IxriZaLanguage language : IxriZaLanguage.values()) {
            if (language.lang.equals(LanguageUtil.getDeviceLanguage(locale))) {
                return language;
            }
        }

        return null;
    }

    public static IxriZaLanguage getLanguageByLangCode(String langCode) {
        try {
            if (TextUtils.isEmpty(langCode)) {
                return null;
            }

            // Example: pt-BR is split to pt and matches PORTUGAL; zh-TW contains zh and matches
            // TRADITIONAL_CHINESE whole; zh-HK matches nothing and gives null.
            if (langCode.contains("-")) {
                if (langCode.contains("zh")) {
                    for (IxriZaLanguage language : IxriZaLanguage.values()) {
                        if (language.lang.equals(langCode)) {
                            return language;
                        }
                    }
                } else {
                    String[] langCodeGroup = langCode.split("-");
                    langCode = langCodeGroup[0];
                    for (IxriZaLanguage language : IxriZaLanguage.values()) {
                        if (language.lang.equals(langCode)) {
                            return language;
                        }
                    }
                }
            } else {
                // A bare zh matches no constant, since both Chinese codes carry a region.
                for (IxriZaLanguage language : IxriZaLanguage.values()) {
                    if (language.lang.equals(langCode)) {
                        return language;
                    }
                }
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Gives the stored code, or an empty string when none was saved.
     */
    public static String getLanguageCodeByCache(Context context) {
        SharedPrefUtil util = new SharedPrefUtil(context, SP_NAME);
        return util.getString(KEY_LANGUAGE, "");
    }

    /**
     * Overwrites the single stored code; initGameLanguage reads it first on the next start.
     */
    public static void setLanguageCodeToCache(Context context, String languageCode) {
        SharedPrefUtil util = new SharedPrefUtil(context, SP_NAME);
        util.putString(KEY_LANGUAGE, languageCode);
    }

}
