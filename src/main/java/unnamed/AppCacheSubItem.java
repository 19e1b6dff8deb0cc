package unnamed;

import com.my.file.free.function.scanframe.bean.common.subitemcommon.BaseSubItem;

/**
 * One app's share of the system cache entry: the bytes the system reports, and the app's cache
 * folder on the shared storage.
 */
public class AppCacheSubItem extends BaseSubItem {
    private final String packageName;

    public AppCacheSubItem(String packageName, String name, long size, String path) {
        this.packageName = packageName;
        setName(name);
        setSize(size);
        setPath(path);
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean isAppCache() {
        return true;
    }
}
