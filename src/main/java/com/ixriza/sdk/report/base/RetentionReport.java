/*
 * Keeps the first day in preferences and, on later starts, reports the retention days 2, 3 and 7
 * through the callback. Each event's flag is saved in the same preferences, so it is reported at
 * most once.
 */
package com.ixriza.sdk.report.base;

import android.content.Context;

import com.ixriza.sdk.component.util.SharedPrefUtil;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Retention days: the first call stores today as day 1; a later call on day 2, 3 or 7 reports
 * "Day2Active", "Day3Active" or "Day7Active", each once.
 */
class RetentionReport {

    private static final String PREFS_NAME = "SdkRetention";
    private static final String KEY_FIRST_DAY = "firstDay";
    private static final int[] RETENTION_DAYS = {2, 3, 7};

    interface RetentionCallback {
        void report(String eventName, int days);
    }

    static void start(Context context, RetentionCallback callback) {
        SharedPrefUtil prefs = new SharedPrefUtil(context, PREFS_NAME);
        long today = localDay(System.currentTimeMillis());
        // -1 means no first day is stored yet, so this start only records today and reports
        // nothing.
        long firstDay = prefs.getLong(KEY_FIRST_DAY, -1);
        if (firstDay < 0) {
            prefs.putLong(KEY_FIRST_DAY, today);
            return;
        }
        // Example: firstDay 100 and today 106 give day 7, so only Day7Active can fire. A day that
        // passes without a start is never reported later.
        int day = (int) (today - firstDay) + 1;
        for (int retentionDay : RETENTION_DAYS) {
            String eventName = "Day" + retentionDay + "Active";
            // The flag is saved before the callback runs, so a callback that throws does not cause
            // the event to be reported again.
            if (day == retentionDay && !prefs.getBoolean(eventName, false)) {
                prefs.putBoolean(eventName, true);
                callback.report(eventName, retentionDay);
            }
        }
    }

    /**
     * Days since the epoch in the device's time zone.
     */
    private static long localDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Adding the zone and daylight offsets puts day boundaries at local midnight; at UTC+8,
        // 23:00 UTC counts as the next day.
        long offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        return TimeUnit.MILLISECONDS.toDays(millis + offset);
    }
}
