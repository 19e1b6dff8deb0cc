/*
 * A generic mutable box holding one value of type T alongside an int index.
 */
package com.my.file.free.function.transfer.bean;

public class ValueHolder<T> {
    T value;
    int index;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
