/*
 * Reports a recent-files statistics event: it wraps the id in a new StatisticsBean as operateId,
 * sends it through StatisticsReporter, then logs it.
 */
package com.my.file.free.function.recent;

import com.my.file.free.util.Logger2;

import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;

public final class RecentStatistics {


    public static void logEvent(String eventId) {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = eventId;
        StatisticsReporter.reportStatistics(statisticsBean);

        Logger2.log("RecentStatistics", eventId);
    }

}
