/*
 * Maps an item to a view type, which ItemListAdapter also uses as the layout to inflate.
 */
package com.my.file.free.base.adapter;

public interface ItemViewTypeResolver<T> {
    int getViewType(T item);
}
