/*
 * Callback for a tapped list item, given the item and its adapter position.
 */
package com.my.file.free.base.adapter;

public interface ItemClickListener<T> {
    void onItemClick(T item, int position);
}
