/*
 * Keeps a sub-item's name, path and size as plain fields filled by whoever builds it.
 * BaseGroupItem adds these sizes up to get its own size while it has sub-items.
 */
package com.my.file.free.function.scanframe.bean.common.subitemcommon;

/**
 * A sub-item holding its name, path and size.
 */
public class BaseSubItem extends CommonSubItem {
    private String name;
    private String path;
    private long size;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Stays 0 until setSize is called.
     */
    @Override
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
