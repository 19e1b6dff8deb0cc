/*
 * Binds big-file groups into the shared group list adapter: each child's icon comes from its bean,
 * every list gets a footer, and setGroups swaps in a new group list and redraws.
 */
package com.my.file.free.function.bigfile;

import android.widget.ImageView;

import com.my.file.free.function.docmanager.CommonGroupAdapter;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.BigFileBean;

import java.util.List;

public class BigFileAdapter extends CommonGroupAdapter<BigFileBean> {

    public BigFileAdapter(List<BigFileBean> groups) {
        super(groups);
    }

    @Override
    public void setChildIcon(BaseDataBean file, ImageView imageView) {
        imageView.setImageResource(file.getFileIcon());
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public void setGroups(List<BigFileBean> groups) {
        // Replaces the reference rather than copying, so later edits the presenter makes to that
        // list appear on the next notifyDataSetChanged.
        this.groups = groups;
        notifyDataSetChanged();
    }
}
