package unnamed;

import com.my.file.free.function.scanframe.bean.common.god.ScanItem;
import com.my.file.free.function.scanframe.bean.common.subitemcommon.CommonSubItem;

import java.util.List;

/**
 * Callbacks over the scan results.
 */
public interface CleanCallbacks {

    /**
     * Gets the cache group's items, its system cache entry and that entry's sub-items.
     */
    interface CacheGroupCallback {
        void onCacheGroup(List<ScanItem> groups, CleanCacheItem item, List<CommonSubItem> subItems);
    }
}
