package com.my.file.free.function.scanframe.bean.common.god;

/**
 * A row of a clean group's list; only the items that can be selected as a whole are common items.
 */
public abstract class BaseItem extends BaseBean {

    public boolean isCommonItem() {
        return false;
    }
}
