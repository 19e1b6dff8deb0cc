package com.my.file.free.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of file lists and the day ("time block") that groups files by date.
 */
public class DateUtils {
    public static final String dateFormat = "yyyy-MM-dd";
    public static final String slashDateTimeFormat = "yyyy/MM/dd HH:mm";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String formatSlashDateTime(long time) {
        return format(time, slashDateTimeFormat);
    }

    public static String formatDate(long time) {
        return format(time, dateFormat);
    }

    /** The start (local midnight) of the day that holds the given time. */
    public static long floorToTimeBlock(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getTodayStartMillis() {
        return floorToTimeBlock(System.currentTimeMillis());
    }

    /** Whole days in a duration. */
    public static long getTimeBlock(long duration) {
        return duration / DAY_MILLIS;
    }

    /** The time a formatSlashDateTime text stands for; 0 when it can't be read. */
    public static long getTimeBlock(String slashDateTime) {
        try {
            return new SimpleDateFormat(slashDateTimeFormat, Locale.getDefault()).parse(slashDateTime).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0L;
        }
    }
}
