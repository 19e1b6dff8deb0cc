/*
 * Declares the view callbacks the presenter drives after loading document groups, and the callback
 * that receives each chosen file path.
 */
package com.my.file.free.function.docmanager;

import com.my.file.free.globaldata.bean.DocumentGroupBean;

import java.util.List;

public class DocManagerContract {

	interface DocView {
		void onDataLoaded(List<DocumentGroupBean> data);

		void onEmpty();

		void onNotEmpty();

		void onContentChanged();

	}

	interface PathListener {
		void onPathSelected(String targetPath);
	}
}
