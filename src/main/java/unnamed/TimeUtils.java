package unnamed;

import android.content.Context;

import com.my.file.free.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sorts a file's age into the time groups of the recent lists: 0 within a day, 1 within two
 * days, 2 within a week, 3 within a month, 4 older.
 */
public class TimeUtils {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private TimeUtils() {
    }

    public static int getTimeRange(long age) {
        if (age < DAY) {
            return 0;
        } else if (age < 2 * DAY) {
            return 1;
        } else if (age < 7 * DAY) {
            return 2;
        } else if (age < 30 * DAY) {
            return 3;
        }
        return 4;
    }

    /**
     * The group's title; the oldest group shows the date of lastModify.
     */
    public static String getTimeRangeStr(Context context, int timeRange, long lastModify) {
        switch (timeRange) {
            case 0:
                return context.getString(R.string.time_range_today);
            case 1:
                return context.getString(R.string.time_range_yesterday);
            case 2:
                return context.getString(R.string.time_range_week);
            case 3:
                return context.getString(R.string.time_range_month);
            default:
                return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(lastModify));
        }
    }
}
