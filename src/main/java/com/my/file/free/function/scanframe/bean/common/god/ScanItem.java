package com.my.file.free.function.scanframe.bean.common.god;

/**
 * An item found by the scan; the system cache entry of the cache group answers true to
 * isCacheGroup.
 */
public abstract class ScanItem extends GodItem {

    public boolean isCacheGroup() {
        return false;
    }
}
