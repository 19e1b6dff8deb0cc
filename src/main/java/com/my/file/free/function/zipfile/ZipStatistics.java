/*
 * Records a named operation by setting it as the operate id of a new statistics bean, handing the
 * bean to the statistics reporter, and logging the same name.
 */
package com.my.file.free.function.zipfile;

import com.my.file.free.util.Logger2;

import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;

/**
 * 压缩包的统计
 */

public final class ZipStatistics {
  public static void report(String statsName) {
    StatisticsBean bean = StatisticsBean.create();
    bean.operateId = statsName;
    StatisticsReporter.reportStatistics(bean);

    Logger2.log("ZipStatistics", statsName);
  }
}
