/*
 * Helpers that derive report fields from device state and game data: whether notifications are
 * enabled, an ad-report language code from the system locale, and gender-specific retention event
 * names. The two retention overloads share one mapping from day count and gender to an
 * IReportInstance event key. One overload also requires the matching flag in
 * SDKConfig.EventStatusBasic to be set. Both return an empty string when nothing matches.
 */
package com.ixriza.sdk.report.base;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;

import java.util.Locale;

public class ReportBaseInfoUtils {

    /**
     * Same 1 = male, 2 = female convention used by reportRoleGender and reportRoleGenderRetention.
     */
    private static final int GENDER_MALE = 1;

    private static final int GENDER_FEMALE = 2;

    /**
     * 是否开启推送，出错时视为开启
     */
    public static boolean isPushOn(Context context) {
        // Starts as true so that a failing lookup reports push as on.
        boolean b = true;
        try{
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            b = manager.areNotificationsEnabled();
        }catch (Exception e){
            IxriZaLogger.logError(e);
        }
        return b;
    }

    public static String getDeviceLanguageForAdReport(){
        Locale locale = IxriZaCore.getSystemLocale();
        // With no locale the caller gets an empty string rather than null.
        if(locale == null){
            return "";
        }
        String country = locale.getCountry();
        String afLanguageName = locale.getLanguage();
        // 繁体中文地区统一为 zh-TW
        if ("zh".equals(afLanguageName)
                && ("TW".equals(country)
                || "MO".equals(country)
                || "SG".equals(country)
                || "HK".equals(country))) {
            // For example, zh with HK gives "zh-TW", while zh with CN stays "zh".
            afLanguageName = afLanguageName + "-TW";
        }
        // Java's Locale can report the older ISO code "in" for Indonesian, so it is rewritten to
        // "id".
        if ("in".equals(afLanguageName)) {
            afLanguageName = "id";
        }
        return afLanguageName;
    }

    /**
     * Like the two-argument overload, but a name is returned only if the matching EventStatusBasic
     * flag is true. For example, 3 days with gender 2 and FemaleDay3Active false gives "".
     * eventStatusBasic is dereferenced only when the day count is 2, 3 or 7 and the gender is 1 or
     * 2.
     */
    public static String roleGenderRetentionEventName(
            int keepDays,
            int gender,
            SDKConfig.EventStatusBasic eventStatusBasic) {
        String reportEvent = "";
        switch (keepDays){
            case IReportInstance.RETENTION_2:
                if(gender == GENDER_MALE && eventStatusBasic.MaleDay2Active){
                    reportEvent = IReportInstance.EVENT_KEY_MALE_RETENTION_2;
                }else if(gender == GENDER_FEMALE && eventStatusBasic.FemaleDay2Active){
                    reportEvent = IReportInstance.EVENT_KEY_FEMALE_RETENTION_2;
                }
                break;
            case IReportInstance.RETENTION_3:
                if(gender == GENDER_MALE && eventStatusBasic.MaleDay3Active){
                    reportEvent = IReportInstance.EVENT_KEY_MALE_RETENTION_3;
                }else if(gender == GENDER_FEMALE && eventStatusBasic.FemaleDay3Active){
                    reportEvent = IReportInstance.EVENT_KEY_FEMALE_RETENTION_3;
                }
                break;
            case IReportInstance.RETENTION_7:
                if(gender == GENDER_MALE && eventStatusBasic.MaleDay7Active){
                    reportEvent = IReportInstance.EVENT_KEY_MALE_RETENTION_7;
                }else if(gender == GENDER_FEMALE && eventStatusBasic.FemaleDay7Active){
                    reportEvent = IReportInstance.EVENT_KEY_FEMALE_RETENTION_7;
                }
                break;
            // Day counts other than 2, 3 and 7 leave the result empty.
            default:
                break;
        }
        return reportEvent;
    }

    /**
     * 获取区分男女的字段
     */
    public static String roleGenderRetentionEventName(int keepDays,int gender){
        String reportEvent = "";
        switch (keepDays){
            case IReportInstance.RETENTION_2:
                if(gender == GENDER_MALE){
                    reportEvent = IReportInstance.EVENT_KEY_MALE_RETENTION_2;
                }else if(gender == GENDER_FEMALE){
                    reportEvent = IReportInstance.EVENT_KEY_FEMALE_RETENTION_2;
                }
                break;
            case IReportInstance.RETENTION_3:
                if(gender == GENDER_MALE){
                    reportEvent = IReportInstance.EVENT_KEY_MALE_RETENTION_3;
                }else if(gender == GENDER_FEMALE){
                    reportEvent = IReportInstance.EVENT_KEY_FEMALE_RETENTION_3;
                }
                break;
            case IReportInstance.RETENTION_7:
                if(gender == GENDER_MALE){
                    reportEvent = IReportInstance.EVENT_KEY_MALE_RETENTION_7;
                }else if(gender == GENDER_FEMALE){
                    reportEvent = IReportInstance.EVENT_KEY_FEMALE_RETENTION_7;
                }
                break;
            default:
                break;
        }
        return reportEvent;
    }
}
