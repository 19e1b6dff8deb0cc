/*
 * Groups compression images under a title that also serves as the group's time text; groups match
 * by exact title and sort by their first child's size.
 */
package com.my.file.free.function.compress.bean;

import android.support.annotation.NonNull;

import com.my.file.free.function.transfer.fragment.receive.bean.BaseTimeGroup;
import com.my.file.free.globaldata.bean.BaseDataBean;

/**
 * 压缩图片分组
 */

public class CompressImageGroup extends BaseTimeGroup implements Comparable<CompressImageGroup> {
    public CompressImageGroup(BaseDataBean group, String dateStr) {
        super(group, dateStr);
    }

    @Override
    public String getWithinTimeStr() {
        return title;
    }

    /**
     * Groups here are keyed by their size-range title.
     */
    public boolean isGroupOf(String title) {
        return this.title != null && this.title.equals(title);
    }

    @Override
    public int compareTo(@NonNull CompressImageGroup compressImageGroup) {
        // The group with the larger first child sorts first; equal sizes return 1, and an empty
        // child list throws on get(0).
        return this.childList.get(0).size > compressImageGroup.getChild(0).size ? -1 : 1;
    }
}
