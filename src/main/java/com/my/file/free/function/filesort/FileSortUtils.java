/*
 * Sorts caller-owned lists in place by size, name, date or type. Each method wraps
 * Collections.sort with an anonymous comparator that reads one key through a small interface and
 * swaps the operands for descending order. A null list is ignored, and the sort type is captured
 * as a final parameter so the comparator can read it. A private comparator that rates every pair
 * equal is also kept.
 */
package com.my.file.free.function.filesort;

import com.my.file.free.globaldata.bean.BaseGroupBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.SortableByDate;
import unnamed.SortableByName;
import unnamed.SortableBySize;
import unnamed.Typed;

public final class FileSortUtils {

    /**
     * Every comparator below checks only for ASC, so any other value, including DESC, gives
     * descending order.
     */
    public enum SortType {
        ASC, DESC
    }

    /**
     * sortType must be non-null, because the comparator calls equals on it and throws as soon as
     * two elements are compared.
     */
    public static <T extends SortableBySize> void sortBySize(List<T> list, final SortType sortType) {
        if (list != null) {
            Collections.sort(list, new Comparator<T>() {
                @Override
                public int compare(T document, T t1) {

                    return compareBySize(document, t1);
                }

                public int compareBySize(T document, T t1) {
                    if (sortType.equals(SortType.ASC)) {

                        // Boxing the first size and using compareTo avoids subtraction overflow;
                        // for sizes 5 and 10, ASC returns a negative value, so 5 comes first.
                        return Long.valueOf(document.getSortSize()).compareTo(t1.getSortSize());
                    }

                    // Swapping the operands reverses the order: for 5 and 10 this compares 10 with
                    // 5, returns a positive value, and 10 comes first.
                    return Long.valueOf(t1.getSortSize()).compareTo(document.getSortSize());
                }
            });
        }
    }

    public static <T extends SortableByName> void sortByName(List<T> list, final SortType sortType) {
        if (list != null) {
            Collections.sort(list, new Comparator<T>() {
                @Override
                public int compare(T document, T t1) {

                    return compareByName(document, t1);
                }

                public int compareByName(T document, T t1) {
                    if (sortType.equals(SortType.ASC)) {

                        // Order follows the compareTo of the name values, and DESC swaps the
                        // operands the same way as the size sort.
                        return document.getSortName().compareTo(t1.getSortName());
                    }

                    return t1.getSortName().compareTo(document.getSortName());
                }
            });
        }
    }

    public static <T extends SortableByDate> void sortByDate(List<T> list, final SortType sortType) {
        if (list != null) {
            Collections.sort(list, new Comparator<T>() {
                @Override
                public int compare(T document, T t1) {

                    return compareByDate(document, t1);
                }

                public int compareByDate(T document, T t1) {
                    if (sortType.equals(SortType.ASC)) {

                        return Long.valueOf(document.getSortDate()).compareTo(t1.getSortDate());
                    }

                    return Long.valueOf(t1.getSortDate()).compareTo(document.getSortDate());
                }
            });
        }
    }

    public static <T extends Typed> void sortByType(List<T> list, final SortType sortType) {
        if (list != null) {
            Collections.sort(list, new Comparator<T>() {
                @Override
                public int compare(T document, T t1) {

                    return compareByType(document, t1);
                }

                public int compareByType(T document, T t1) {
                    if (sortType.equals(SortType.ASC)) {

                        // Type codes are compared as ints, so ascending order is by numeric value.
                        return Integer.valueOf(document.getType()).compareTo(t1.getType());
                    }

                    return Integer.valueOf(t1.getType()).compareTo(document.getType());
                }
            });
        }
    }

    /**
     * Rates every pair as equal, so sorting with it keeps the list's current order, since
     * Collections.sort is stable.
     */
    private static Comparator<? extends BaseGroupBean> zeroComparator = new Comparator<BaseGroupBean>() {
        @Override
        public int compare(BaseGroupBean document, BaseGroupBean t1) {

            return compareZero(document, t1);
        }

        public int compareZero(BaseGroupBean document, BaseGroupBean t1) {

            return 0;
        }
    };
}
