/*
 * Holds one group row of the app manager list: a title, a select state, an expanded flag and an
 * index over its child rows.
 */
package com.my.file.free.function.apkmanager;

import com.my.file.free.commomview.GroupSelectBox;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the app manager: user apps, system apps or APK files.
 */
public class AppGroupBean {
    private final List<AppChildBean> children;
    public String title;
    public GroupSelectBox.SelectState selectState;
    public boolean expanded;
    public int index;

    public AppGroupBean(List<AppChildBean> children, String title, GroupSelectBox.SelectState selectState,
                        boolean expanded, int index) {
        // A null list becomes an empty one, so getChildren never gives null; a given list is
        // stored as is, not copied.
        this.children = children == null ? new ArrayList<AppChildBean>() : children;
        this.title = title;
        this.selectState = selectState;
        this.expanded = expanded;
        this.index = index;
    }

    public List<AppChildBean> getChildren() {
        return children;
    }
}
