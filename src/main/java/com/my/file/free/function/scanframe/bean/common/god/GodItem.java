package com.my.file.free.function.scanframe.bean.common.god;

/**
 * A row with a size in bytes, the key the lists are sorted by.
 */
public abstract class GodItem extends BaseItem {

    public abstract long getSize();
}
