/*
 * Orders ItemCommon entries with pinned items first, then by size from largest to smallest.
 */
package unnamed;

import com.my.file.free.function.scanframe.bean.common.itemcommon.ItemCommon;

import java.util.Comparator;

/**
 * item优先级比较器
 */
public class ItemPriorityComparator implements Comparator {

    @Override
    public int compare(Object o, Object t1) {
        return compareItems((ItemCommon) o, (ItemCommon) t1);
    }

    public int compareItems(ItemCommon before, ItemCommon after) {
        if (before.isPinned() && !after.isPinned()) {
            return -1;
        } else if (!before.isPinned() && after.isPinned()) {
            return 1;
        } else if (before.getSize() > after.getSize()) {
            return -1;
        } else if (before.getSize() == after.getSize()) {
            return 0;
        } else {
            return 1;
        }
    }
}
