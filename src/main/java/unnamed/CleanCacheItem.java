package unnamed;

import com.my.file.free.function.scanframe.bean.common.itemcommon.BaseGroupItem;
import com.my.file.free.function.scanframe.bean.common.itemcommon.GroupType;

/**
 * An entry of the cache group. Made as such it is the system cache entry: one AppCacheSubItem per
 * app with cache, cleaned all at once. AppCacheItem is the entry of one app's cache folders.
 */
public class CleanCacheItem extends BaseGroupItem {

    public CleanCacheItem() {
        super(GroupType.APP_CACHE);
    }

    @Override
    public boolean isCacheGroup() {
        return true;
    }
}
