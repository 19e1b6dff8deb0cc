/*
 * Reports one statistics event per call: a new StatisticsBean gets the event id as operateId, goes
 * to StatisticsReporter, and the id is also logged under "VideoStatistics".
 */
package com.my.file.free.function.video;

import com.my.file.free.util.Logger2;

import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;

public final class VideoStatistics {
    public static void logEvent(String eventId) {
        StatisticsBean mCurrentStatisticsBean = StatisticsBean.create();
        mCurrentStatisticsBean.operateId = eventId;
        StatisticsReporter.reportStatistics(mCurrentStatisticsBean);
        Logger2.log("VideoStatistics", eventId);
    }

    /**
     * The code is stored as a decimal string in entrance and appended to the log line, for example
     * "c000_vedio_exit--2".
     */
    public static void logEventWithCode(String eventId, int code) {
        StatisticsBean mCurrentStatisticsBean = StatisticsBean.create();
        mCurrentStatisticsBean.operateId = eventId;
        mCurrentStatisticsBean.entrance = String.valueOf(code);
        StatisticsReporter.reportStatistics(mCurrentStatisticsBean);
        Logger2.log("VideoStatistics", eventId + "--" + code);
    }
}
