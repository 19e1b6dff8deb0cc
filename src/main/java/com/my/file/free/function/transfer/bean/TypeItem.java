package com.my.file.free.function.transfer.bean;

/**
 * One tile of the send screen's category grid: how many files, the category's name and icon.
 */
public class TypeItem {
    private final int count;
    private final String name;
    private final int iconRes;

    public TypeItem(int count, String name, int iconRes) {
        this.count = count;
        this.name = name;
        this.iconRes = iconRes;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }
}
