package com.my.file.free.function.transfer;

import java.util.Calendar;

/**
 * Moves a calendar to the bounds of its day. The "range" used for new files is the calendar's
 * day.
 */
public class CalendarUtils {

    private CalendarUtils() {
    }

    public static void toStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static void toEndOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
    }

    public static void toRangeStart(Calendar calendar) {
        toStartOfDay(calendar);
    }

    public static void toRangeEnd(Calendar calendar) {
        toEndOfDay(calendar);
    }
}
