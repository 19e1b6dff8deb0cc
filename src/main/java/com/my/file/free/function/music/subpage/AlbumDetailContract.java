/*
 * Lists the callbacks an album detail presenter uses to drive its screen: album display, list
 * refresh, loading state and selection-mode UI.
 */
package com.my.file.free.function.music.subpage;

import com.my.file.free.globaldata.bean.MusicGroupBean;

public interface AlbumDetailContract {

	interface AlbumDetailView {

		void showAlbum(MusicGroupBean album);

		void refreshList();

		void refreshList2();

		void showLoading(boolean loading);

		void setSelectMode(boolean selectMode);

		void updateSelectBtnRes(int checkState);

		void updateSelectedCount(int count);
	}
}
