/*
 * Turns a Date into a short Chinese label, either from the elapsed milliseconds or by comparing
 * calendar fields with now. No formatter is kept between calls.
 */
package com.garvorio.base.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times shown relative to now: "5分钟前"-style ages, and chat times that grow more precise the
 * older the day is.
 */
public class RelativeDateFormat {
    private static final long ONE_MINUTE = 60000L;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ONE_HOUR;

    /**
     * The age of date: "刚刚" under a minute, then minutes, hours, "昨天", days, months, years ago.
     */
    public static String format(Date date) {
        // A date in the future gives a negative delta and so reads "刚刚".
        long delta = System.currentTimeMillis() - date.getTime();
        if (delta < ONE_MINUTE) {
            return "刚刚";
        }
        if (delta < ONE_HOUR) {
            // Integer division floors, so 119 seconds reads "1分钟前".
            return delta / ONE_MINUTE + "分钟前";
        }
        if (delta < ONE_DAY) {
            return delta / ONE_HOUR + "小时前";
        }
        if (delta < 2 * ONE_DAY) {
            // This covers 24 to 48 hours back, not the previous calendar day.
            return "昨天";
        }
        if (delta < 30 * ONE_DAY) {
            return delta / ONE_DAY + "天前";
        }
        if (delta < 365 * ONE_DAY) {
            // A month counts as 30 days: 45 days gives "1个月前", and 364 days gives "12个月前".
            return delta / (30 * ONE_DAY) + "个月前";
        }
        // A year counts as 365 days: 800 days gives "2年前".
        return delta / (365 * ONE_DAY) + "年前";
    }

    /**
     * "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm".
     */
    public static String formatForChat(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern;
        // The year is compared first, so a date from another year always gets the full pattern.
        // The day-of-year tests below compare only dates within one year.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR) == 1) {
            pattern = "昨天 HH:mm";
        } else {
            pattern = "MM-dd HH:mm";
        }
        // A new SimpleDateFormat per call avoids sharing one formatter, which is not thread-safe,
        // across threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
