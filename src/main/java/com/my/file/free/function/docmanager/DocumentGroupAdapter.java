/*
 * Specializes the common group adapter for documents. Each child's icon comes from the bean's own
 * file icon, and no footer is drawn, so the final row keeps its divider. Every group collapse
 * reports a statistics event after the base handling.
 */
package com.my.file.free.function.docmanager;

import android.widget.ImageView;

import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.DocumentGroupBean;

import java.util.List;

import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;

public class DocumentGroupAdapter extends CommonGroupAdapter<DocumentGroupBean>{

	public DocumentGroupAdapter(List<DocumentGroupBean> data) {
		super(data);

	}

	@Override
	public void setChildIcon(BaseDataBean bean, ImageView imageView) {
		imageView.setImageResource(bean.getFileIcon());
	}

	@Override
	public boolean hasFooter() {
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
		trackSort();
	}

	private void trackSort() {
		StatisticsBean  bean= StatisticsBean.create();
		bean.operateId = "c000_doc_sort";
		StatisticsReporter.reportStatistics(bean);
	}
}
