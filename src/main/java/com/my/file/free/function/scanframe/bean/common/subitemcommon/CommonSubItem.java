package com.my.file.free.function.scanframe.bean.common.subitemcommon;

/**
 * A sub-item with a path on the storage.
 */
public abstract class CommonSubItem extends SubItemBean {

    /**
     * Still a candidate for cleaning: not ignored.
     */
    public boolean isAvailable() {
        return !isIgnored();
    }

    public abstract String getPath();
}
