package unnamed;

/**
 * The cache folders of one installed app, found by the cache rules; keyed by its package name,
 * which also loads its icon.
 */
public class AppCacheItem extends CleanCacheItem {
    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void addCacheItem(CacheItem cacheItem) {
        cacheItem.setPackageName(packageName);
        addSubItem(cacheItem);
    }

    @Override
    public boolean isCacheGroup() {
        return false;
    }

    /**
     * The app's label once the loader has set it, else the package name.
     */
    @Override
    public String getTitle() {
        String title = super.getTitle();
        return title != null ? title : packageName;
    }

    public String getDbKey() {
        return packageName;
    }

    @Override
    public String getPath() {
        return packageName;
    }
}
