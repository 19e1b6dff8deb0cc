/*
 * Reports music-screen analytics events: each call fills a new StatisticsBean with the event id,
 * optionally a count stored as text in its entrance field, sends it to StatisticsReporter, and
 * logs the same values.
 */
package com.my.file.free.function.music;

import com.my.file.free.util.Logger2;

import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;

public final class MusicStatistics {

    public static void logEvent(String statId) {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = statId;
        StatisticsReporter.reportStatistics(statisticsBean);
        Logger2.log("MusicStatistics", statId);
    }

    public static void logEventWithCount(String statId, int count) {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = statId;
        statisticsBean.entrance = String.valueOf(count);
        StatisticsReporter.reportStatistics(statisticsBean);
        Logger2.log("MusicStatistics", statId + "--" + count);
    }
}
