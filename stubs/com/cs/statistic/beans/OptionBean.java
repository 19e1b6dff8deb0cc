package com.cs.statistic.beans;

/**
 * Stand-in for the maker's statistics SDK (com.cs.statistic.beans.OptionBean), which can't be had here.
 * An upload option: key and value.
 */
public class OptionBean {
    private final int key;
    private final Object value;

    public OptionBean(int key, Object value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
