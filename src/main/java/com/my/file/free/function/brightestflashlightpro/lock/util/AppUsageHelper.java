/*
 * Queries UsageStatsManager for the last 24 hours, sorts the entries by most recent use first and
 * copies up to max of them into AppUsageInfo objects. A missing service, a thrown RuntimeException
 * or a null result gives an empty list instead of an error.
 */
package com.my.file.free.function.brightestflashlightpro.lock.util;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The apps used most recently over the last day, from the usage-stats service (empty without usage
 * access). This app itself is left out.
 */
public class AppUsageHelper {
    private static AppUsageHelper instance;
    private final Context context;

    private AppUsageHelper(Context context) {
        // The singleton keeps only the application context, so it holds on to no activity; the
        // context of the first caller is the one used.
        this.context = context.getApplicationContext();
    }

    public static synchronized AppUsageHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppUsageHelper(context);
        }
        return instance;
    }

    public List<AppUsageInfo> getUsageList(int max) {
        List<AppUsageInfo> result = new ArrayList<>();
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return result;
        }
        long now = System.currentTimeMillis();
        List<UsageStats> stats;
        try {
            // 24 * 60 * 60 * 1000 = 86,400,000 ms back from now; the 24L literal keeps the product
            // in long arithmetic.
            stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 24L * 60 * 60 * 1000, now);
        } catch (RuntimeException e) {
            return result;
        }
        if (stats == null) {
            return result;
        }
        List<UsageStats> sorted = new ArrayList<>(stats);
        Collections.sort(sorted, new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats a, UsageStats b) {
                return Long.compare(b.getLastTimeUsed(), a.getLastTimeUsed());
            }
        });
        for (UsageStats s : sorted) {
            // A max of 0 or less returns an empty list.
            if (result.size() >= max) {
                break;
            }
            // Entries with no recorded use and this app's own package are skipped and do not count
            // toward max.
            if (s.getLastTimeUsed() <= 0 || context.getPackageName().equals(s.getPackageName())) {
                continue;
            }
            result.add(new AppUsageInfo(s.getPackageName(), s.getLastTimeUsed()));
        }
        return result;
    }
}
