package com.my.file.free.function.scanframe.bean.common.god;

/**
 * Root of the scan result tree: one row of the junk list, an item or one of its sub-items.
 */
public abstract class BaseBean {

    public enum BeanType {
        ITEM,
        SUB_ITEM
    }

    public abstract BeanType getBeanType();

    public boolean isItem() {
        return getBeanType() == BeanType.ITEM;
    }

    /**
     * The rows of one item share its key: a sub-item answers its parent's key.
     */
    public abstract String getKey();
}
