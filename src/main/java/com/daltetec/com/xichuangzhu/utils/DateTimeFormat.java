/*
 * Turns dates into the strings list rows show: fixed yyyy-MM-dd patterns, a relative "how long
 * ago" label, and a today/yesterday label. Every public method returns an empty string for a null
 * date. Fields are formatted with the China locale in the device's default time zone.
 */
package com.daltetec.com.xichuangzhu.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the lists show them.
 */
public class DateTimeFormat {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static String format(String pattern, Date date) {
        if (date == null) {
            return "";
        }
        // A new formatter is built on each call because a shared SimpleDateFormat is not safe
        // across threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** "2024-03-05". */
    public static String dateFormat(Date date) {
        return format("yyyy-MM-dd", date);
    }

    /** "2024-03-05", the day a membership runs to. */
    public static String dateToStrH(Date date) {
        return format("yyyy-MM-dd", date);
    }

    /** "2024-03-05 14:07" from milliseconds. */
    public static String dateToStrLong(long time) {
        return format("yyyy-MM-dd HH:mm", new Date(time));
    }

    /**
     * How long ago: "刚刚" under a minute, "5分钟前", "3小时前", "2天前" within a week, then the
     * date.
     */
    public static String convertDataTime(Date date) {
        if (date == null) {
            return "";
        }
        // A future date gives a negative diff and so "刚刚". Example: 2 h 59 min ago is 10,740,000
        // ms, and 10,740,000 / 3,600,000 floors to 2, giving "2小时前".
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        return dateFormat(date);
    }

    /**
     * Counted from today: "今天 14:07", "昨天 09:30", "03-05" this year, "2023-03-05" before.
     */
    public static String fromTodayString(Date date) {
        if (date == null) {
            return "";
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long start = today.getTimeInMillis();
        // Example: at 10:00, yesterday 23:00 falls before today's midnight but within DAY of it,
        // so the next branch gives "昨天 23:00".
        if (date.getTime() >= start) {
            return "今天 " + format("HH:mm", date);
        } else if (date.getTime() >= start - DAY) {
            return "昨天 " + format("HH:mm", date);
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Compares calendar years, so on 2 January a date from 31 December shows the full date
        // even though it is only two days old.
        if (c.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return format("MM-dd", date);
        }
        return dateFormat(date);
    }
}
