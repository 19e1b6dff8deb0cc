package com.my.file.free.util;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * The activity in the foreground: from the usage events (primary source, needs usage access) or
 * from the running tasks (secondary source, before Lollipop).
 */
public class TopComponentUtils {

    public static boolean isPrimarySourceAvailable(Context context) {
        return ScreenUtils.checkUsageStats(context);
    }

    public static boolean isSecondarySourceAvailable(Context context) {
        return ScreenUtils.checkPermissionLegacy(context);
    }

    /** The last activity moved to the foreground in the last minute, or null. */
    public static ComponentName getTopComponentFromPrimarySource(Context context) {
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (manager == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        UsageEvents events = manager.queryEvents(now - 60 * 1000L, now);
        UsageEvents.Event event = new UsageEvents.Event();
        ComponentName top = null;
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                top = new ComponentName(event.getPackageName(), event.getClassName());
            }
        }
        return top;
    }

    @SuppressWarnings("deprecation")
    public static ComponentName getTopComponentFromSecondarySource(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager != null ? manager.getRunningTasks(1) : null;
        return tasks != null && !tasks.isEmpty() ? tasks.get(0).topActivity : null;
    }

    /** From whichever source is available, the primary first. */
    public static ComponentName getTopComponent(Context context) {
        if (isPrimarySourceAvailable(context)) {
            return getTopComponentFromPrimarySource(context);
        }
        return isSecondarySourceAvailable(context) ? getTopComponentFromSecondarySource(context) : null;
    }
}
