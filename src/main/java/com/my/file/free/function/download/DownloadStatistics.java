/*
 * Static helpers that send one StatisticsBean per user action on the download screen to
 * StatisticsReporter and write the same id to Logger2 under the tag "DownloadStatistics".
 */
package com.my.file.free.function.download;

import com.my.file.free.util.Logger2;

import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;

public final class DownloadStatistics {

    public static void track(String operateId) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = operateId;
        StatisticsReporter.reportStatistics(bean);
        Logger2.log("DownloadStatistics", operateId);
    }

    public static void trackWithCount(String operateId, int count) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = operateId;
        // The count travels as text in entrance, e.g. 2 becomes "2", and the log line reads the id
        // followed by "--2".
        bean.entrance = String.valueOf(count);
        StatisticsReporter.reportStatistics(bean);
        Logger2.log("DownloadStatistics", operateId + "--" + count);
    }

}
