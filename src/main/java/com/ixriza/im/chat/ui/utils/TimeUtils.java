/*
 * Turns a message timestamp in epoch milliseconds into display text relative to the current clock,
 * with a compact variant for conversation lists and a fuller one for chat messages. Both public
 * methods share the same branching. A zero or negative time yields an empty string. Past times
 * under two days old are sorted by weekday distance into today, yesterday or older, while future
 * times are split only by whether they lie within two days. All formatting goes through the two
 * private helpers, which catch errors and return an empty string.
 */
package com.ixriza.im.chat.ui.utils;

import com.ixriza.chat.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;

public class TimeUtils {

    /**
     * Formats as 24-hour hours and minutes in the default time zone; any exception is printed and
     * an empty string is returned.
     */
    private static String getTime(long time){
        try {
            Calendar todayTimeC = Calendar.getInstance();
            todayTimeC.setTimeInMillis(time);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            return sdf.format(todayTimeC.getTime());
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same as the single-argument form but with a caller-supplied SimpleDateFormat pattern, so an
     * invalid pattern is caught here and yields an empty string.
     */
    private static String getTime(long time, String format){
        try {
            Calendar todayTimeC = Calendar.getInstance();
            todayTimeC.setTimeInMillis(time);
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
            return sdf.format(todayTimeC.getTime());

        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Conversation-list variant: yesterday shows only the label, and older messages show only the
     * date.
     */
    public static String getMsgFormatTimeConversationList(long time) {
        if (time <= 0) {
            return "";
        }
        String dateString = "";
        try {

            long curTime = System.currentTimeMillis();
            long duration = curTime - time;
            if(duration>=0) {//当前时间大于消息时间
                //消息在两天以内的规则，当天显示时分，例如：19:22
                if ((int) (duration / 86400000L) <= 1) {
                    DateTime nowTime = new DateTime();
                    DateTime messageTime = new DateTime(time);
                    //按星期计算相差天数，跨周时加7取模
                    int dayDurationUnit = (nowTime.getDayOfWeek() - messageTime.getDayOfWeek() + 7) % 7;
                    // Since under 48 hours have passed, the weekday gap can only be 0, 1 or 2. For
                    // example, now Monday (1) and message Sunday (7) gives (1-7+7)%7 = 1, so
                    // yesterday.
                    if (dayDurationUnit <= 0) {
                        dateString = getTime(time);
                    } else if (dayDurationUnit == 1) {
                        dateString = UIUtils.getString(R.string.sdk_im_message_time_yesterday_info);
                    } else {
                        dateString = getTime(time, "yyyy/MM/dd");
                    }
                } else {
                    //消息超过两天的规则，年/月/日 例如：2017/04/25
                    dateString = getTime(time, "yyyy/MM/dd");
                }
            }else{//当前时间小于消息时间
                // Future timestamps skip the weekday check: under two days ahead shows only hours
                // and minutes, further ahead shows date and time.
                duration = -duration;
                if ((int)(duration / 86400000L) <= 1){
                    dateString = getTime(time);
                }else{
                    dateString = getTime(time, "yyyy/MM/dd HH:mm");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Still empty if formatting threw.
        return dateString;

    }

    /**
     * 获取聊天消息的时间字符串
     */
    public static String getMsgFormatTime(long time) {
        // Chat-message variant: yesterday becomes the label plus hours and minutes, and anything
        // older shows date and time.
        if (time <= 0) {
            return "";
        }
        String dateString = "";
        try {

            long curTime = System.currentTimeMillis();
            long duration = curTime - time;
            if(duration>=0) {//当前时间大于消息时间
                //消息在两天以内的规则，当天显示时分，例如：19:22
                if ((int) (duration / 86400000L) <= 1) {
                    DateTime nowTime = new DateTime();
                    DateTime messageTime = new DateTime(time);
                    //按星期计算相差天数，跨周时加7取模
                    int dayDurationUnit = (nowTime.getDayOfWeek() - messageTime.getDayOfWeek() + 7) % 7;
                    if (dayDurationUnit <= 0) {
                        dateString = getTime(time);
                    } else if (dayDurationUnit == 1) {
                        // The label and the time are joined by a single space.
                        dateString = UIUtils.getString(R.string.sdk_im_message_time_yesterday_info)+" "+getTime(time);
                    } else {
                        dateString = getTime(time, "yyyy/MM/dd HH:mm");
                    }
                } else {
                    //消息超过两天的规则，年/月/日 时:分
                    dateString = getTime(time, "yyyy/MM/dd HH:mm");
                }
            }else{//当前时间小于消息时间
                duration = -duration;

                if ((int)(duration / 86400000L) <= 1){
                    dateString = getTime(time);
                }else{
                    dateString = getTime(time, "yyyy/MM/dd HH:mm");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateString;

    }

}
