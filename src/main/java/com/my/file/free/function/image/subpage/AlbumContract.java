/*
 * View side of the image-album screen: the calls the presenter makes to show a group, toggle
 * loading and edit mode, and refresh counts.
 */
package com.my.file.free.function.image.subpage;

import com.my.file.free.globaldata.bean.ImageGroupBean;

public interface AlbumContract {

    public interface AlbumView {
        void showGroup(ImageGroupBean second);

        void setLoading(boolean loading);

        void setEditMode(boolean editMode);

        void setSelectBtnResId(int resId);

        void updateSelectedCount(int selected);

        void refreshList();

        void updateSendCount();
    }
}
