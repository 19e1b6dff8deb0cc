/*
 * Declares the callbacks that drive the album detail page: loading state, group content, select
 * mode and counts, and list and send-count refreshes.
 */
package com.my.file.free.function.video.subpage;

import com.my.file.free.globaldata.bean.VideoGroupBean;

public interface VideoAlbumContract {

    public interface VideoAlbumView {
        void refreshList();

        void setSelectButtonRes(int type);

        void setSelectMode(boolean isOpen);

        void showAlbumContent(VideoGroupBean videoGroupBean);

        void showLoading(boolean isLoading);

        void showSelectedCount(int count);

        void updateSendCount();
    }
}
