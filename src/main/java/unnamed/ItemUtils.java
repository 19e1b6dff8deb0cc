/*
 * Sorts and prunes lists of ItemCommon entries. sortItems orders each item's sub-items and then
 * the items themselves by descending size. filterItems takes the entries marked for cleaning,
 * removes an item outright when it has no sub-items, otherwise drops its ignored sub-items and
 * removes the item once none remain.
 */
package unnamed;

import com.my.file.free.function.scanframe.bean.common.god.GodItem;
import com.my.file.free.function.scanframe.bean.common.itemcommon.ItemCommon;
import com.my.file.free.function.scanframe.bean.common.subitemcommon.SubItemCommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * item相关实用工具
 */
public class ItemUtils {
    /**
     * 比较两个item优先级
     */
    static class ItemDescComparator implements Comparator {

        @Override
        public int compare(Object o, Object t1) {
            return compareItems((GodItem) o, (GodItem) t1);
        }

        /**
         * Descending by size: sizes 8 and 3 give -1 so the larger goes first; equal sizes give 0
         * and keep their order in the stable sort.
         */
        public int compareItems(GodItem before, GodItem after) {
            if (before.getSize() > after.getSize()) {
                return -1;
            } else if (before.getSize() == after.getSize()) {
                return 0;
            } else {
                return 1;
            }

        }
    }

    /**
     * 对列表及其子项进行排序
     *
     * @param items
     */
    public static void sortItems(ArrayList<? extends ItemCommon> items) {
        // The comparator casts to GodItem, so every item and sub-item sorted here must be a
        // GodItem or the sort throws ClassCastException.
        ItemDescComparator comparator = new ItemDescComparator();
        for (int index = 0, size = items.size(); index < size; index++) {
            ItemCommon item = items.get(index);
            ArrayList<? extends SubItemCommon> subItems = item.getSubItems();
            if (!subItems.isEmpty()) {
                Collections.sort(subItems, comparator);
            }
        }
        // Parents are ordered by their own size only, so sorting the sub-items first does not
        // change the parent order.
        Collections.sort(items, comparator);
    }

    /**
     * 过滤列表中的某项
     */
    public static void filterItems(ArrayList<? extends ItemCommon> items, List<ItemCommon> needClean) {
        // Removal uses equals through contains and remove; an item that is not in items is still
        // stripped of its ignored sub-items.
        for (ItemCommon item : needClean) {
            ArrayList<? extends SubItemCommon> subItems = item.getSubItems();
            //先判断是否在列表中存在，并且其下没有子类
            if (items.contains(item) && subItems.isEmpty()) {
                items.remove(item);
            } else {
                //先尝试在其子类中清除忽略类的子项
                Iterator<? extends SubItemCommon> iterator = subItems.iterator();
                while (iterator.hasNext()) {
                    SubItemCommon subItemCommon = iterator.next();
                    if (subItemCommon.isIgnored()) {
                        // Removing through the iterator edits the item's own sub-item list in
                        // place.
                        iterator.remove();
                    }
                }
                //如果子类都没有了，则父类也没有了
                if (subItems.isEmpty()) {
                    items.remove(item);
                }
            }
        }
        // The caller's list is emptied, so each marked entry is processed only once.
        needClean.clear();
    }
}
