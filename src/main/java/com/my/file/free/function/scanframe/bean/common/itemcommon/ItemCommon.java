package com.my.file.free.function.scanframe.bean.common.itemcommon;

import com.my.file.free.function.scanframe.bean.common.god.ScanItem;

import java.util.ArrayList;

/**
 * An item of the junk list with the sub-items it holds. getSubItems gives the item's own list
 * (raw, so callers read it as the sub-item type they need).
 */
public abstract class ItemCommon extends ScanItem {

    public boolean isPinned() {
        return false;
    }

    public abstract ArrayList getSubItems();
}
