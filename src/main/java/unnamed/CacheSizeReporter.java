package unnamed;

/**
 * Reports the system cache size a scan found to the statistics.
 */
public class CacheSizeReporter {
    private static final CacheSizeReporter instance = new CacheSizeReporter();

    public static CacheSizeReporter getInstance() {
        return instance;
    }

    public void reportCacheSize(long size) {
        report("c000_clean_cache_size", size);
    }

    /**
     * The size measured the old way: internal cache only.
     */
    public void reportLegacyCacheSize(long size) {
        report("c000_clean_cache_size_old", size);
    }

    private void report(String operateId, long size) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = operateId;
        bean.statisticsObject = String.valueOf(size);
        StatisticsReporter.reportStatistics(bean);
    }
}
