package com.my.file.free.function.scanframe.bean.common.subitemcommon;

import com.my.file.free.function.scanframe.bean.common.god.GodItem;

/**
 * A sub-item of an item; one the user chose to ignore is dropped from the list on the next filter.
 */
public abstract class SubItemCommon extends GodItem {
    private boolean ignored;

    public boolean isIgnored() {
        return ignored;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }
}
