/*
 * Expandable group of scan items of one GroupType, holding a title, an open flag and a selection
 * state derived from its CommonItem children. The title comes from the type's string resource. The
 * size and finished flag are looked up per type from the scan events, and the finished flag is
 * read only when refreshDone is called.
 */
package unnamed;

import android.content.Context;

import com.my.file.free.commomview.GroupSelectBox.SelectState;
import com.my.file.free.function.scanframe.bean.common.god.BaseItem;
import com.my.file.free.function.scanframe.bean.common.itemcommon.CommonItem;
import com.my.file.free.function.scanframe.bean.common.itemcommon.GroupType;
import com.my.file.free.function.scanframe.clean.event.CleanScanDoneEvent;
import com.my.file.free.function.scanframe.clean.event.CleanScanFileSizeEvent;

import java.util.List;

public class CleanGroup extends ItemList {
    private String title;
    private boolean open;
    private SelectState selectState;
    private GroupType type;

    private boolean done;

    public CleanGroup(List<? extends BaseItem> items, GroupType type, String title, SelectState selectState, long size) {
        super(items);
        this.type = type;
        this.title = title;
        this.selectState = selectState;
    }

    public CleanGroup(Context context, List<? extends BaseItem> items, GroupType type) {
        this(items, type,
                context.getString(type.getNameId()),
                SelectState.NONE_SELECTED,
                0);
    }

    public String getTitle() {
        return title;
    }

    public SelectState getSelectState() {
        return selectState;
    }

    public void setSelectState(SelectState selectState) {
        this.selectState = selectState;
    }

    /**
     * Any state other than ALL_SELECTED, including MULT_SELECTED, flips to ALL_SELECTED; only
     * ALL_SELECTED goes to NONE_SELECTED.
     */
    public void toggleSelectState(SelectState current) {
        this.setSelectState(current == SelectState.ALL_SELECTED ? SelectState.NONE_SELECTED : SelectState.ALL_SELECTED);
    }

    public void selectAll() {
        applySelection(true);
    }

    public void deselectAll() {
        applySelection(false);
    }

    /**
     * Only CommonItem children count toward the group state. With select true each one is told to
     * select all before being checked; with false they are only read. Example: one child fully
     * selected and one with nothing selected gives MULT_SELECTED. A group with no CommonItem
     * children ends up ALL_SELECTED, because the flag starts true.
     */
    private void applySelection(boolean select) {
        boolean isAllSelected = true;
        boolean isAnySelected = false;
        for (Object obj : getItems()) {
            BaseItem current = (BaseItem) obj;
            if (current.isCommonItem()) {
                CommonItem child = (CommonItem) current;
                if (select) {
                    child.selectAll();
                }
                isAllSelected = isAllSelected && child.isAllSelected();
                isAnySelected = isAnySelected || !child.isNoneSelected();
            }
        }
        if (isAllSelected) {
            setSelectState(SelectState.ALL_SELECTED);
        } else if (isAnySelected) {
            setSelectState(SelectState.MULT_SELECTED);
        } else {
            setSelectState(SelectState.NONE_SELECTED);
        }
    }

    public boolean isAllSelected() {
        return selectState == SelectState.ALL_SELECTED;
    }

    public long getFileSize() {
        return CleanScanFileSizeEvent.get(type).getSize();
    }

    public GroupType getGroupType() {
        return type;
    }

    public boolean isDone() {
        return done;
    }

    /**
     * isDone keeps returning the last value read here, so call this again after the scan event for
     * this type changes.
     */
    public void refreshDone() {
        done = CleanScanDoneEvent.isDone(type);
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
