/*
 * Reports image-screen events as statistics beans and mirrors each one to the local log.
 */
package com.my.file.free.function.image;

import com.my.file.free.util.Logger2;

import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;

public final class ImageStatistics {

    private static final String TAG = "ImageStatistics";

    public static void logEvent(String event) {
        StatisticsBean beanEntry = StatisticsBean.create();
        //事件英文id
        beanEntry.operateId = event;
        StatisticsReporter.reportStatistics(beanEntry);
        Logger2.log(TAG, event);
    }

    /**
     * Adds the entrance number as a string; for example, ("c000_pho_exit", 2) logs
     * "c000_pho_exit--2".
     */
    public static void logEvent(String event, int entrance) {
        StatisticsBean beanEntry = StatisticsBean.create();
        //事件英文id
        beanEntry.operateId = event;
        beanEntry.entrance = String.valueOf(entrance);
        StatisticsReporter.reportStatistics(beanEntry);
        Logger2.log(TAG, event + "--" + entrance);
    }

}
