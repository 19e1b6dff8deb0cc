/*
 * Feeds document groups from the GlobalFileManager singleton to a DocView and reacts to file
 * operation events. start registers on the application event bus and installs a GlobalData
 * listener, and results arrive through onGroupsLoaded. There the groups are sorted by flag,
 * selection flags are restored from TransferSelectionManager in pick mode, and the view learns the
 * data and whether it is empty. detach removes the listener and the bus registration and drops the
 * view and path listener, so start and detach must bracket use.
 */
package com.my.file.free.function.docmanager;

import android.content.Intent;

import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.FileOperateEvent;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.globaldata.GlobalData;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.BaseGroupBean;
import com.my.file.free.globaldata.bean.DocumentGroupBean;
import com.my.file.free.util.Logger2;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;

public class DocManagerPresenter {

	private DocManagerContract.DocView view;
	private DocManagerContract.PathListener pathListener;
	private Intent intent;
	private boolean pickMode;
	/**
	 * Holds the list the manager last delivered; restoreSelection works on it and needs it set.
	 */
	private List<DocumentGroupBean> documentGroups;

	/**
	 * Kept so start can remove a previous listener and detach can remove the current one.
	 */
	private GlobalData dataListener;

	public DocManagerPresenter(DocManagerContract.DocView view, DocManagerContract.PathListener pathListener) {
		this.view = view;
		this.pathListener = pathListener;
	}

	/**
	 * The bus guard keeps repeated calls from registering twice. Data loads immediately only if
	 * the manager has already loaded. Otherwise it arrives later through onGroupsLoaded.
	 */
	public void start(Intent intent, boolean pickMode) {
		this.intent = intent;
		this.pickMode = pickMode;
		EventBus bus = TheApplication.getEventBus();
		if (!bus.isRegistered(this)) {
			bus.register(this);
		}

		// Removing the old listener first keeps a second start from leaving two listeners that
		// each deliver the same data.
		if (dataListener != null) {
			GlobalFileManager.getInstance().removeListener(dataListener);
		}
		dataListener = new GlobalData() {
			@Override
			public void onFirstScanDone() {
				loadData();
			}

			@Override
			public void onGroupsLoaded(int dataType, List<? extends BaseGroupBean> data) {
				// 6 is the document data type
				if (dataType == BaseDataBean.FLAG_DOCUMENT) {
					// After detach view is null, so results arriving late are dropped.
					if (view != null) {
						documentGroups = (List<DocumentGroupBean>) data;

						if (documentGroups != null) {
							// Sorting and restoring run before onDataLoaded so the view receives
							// ordered groups with current check flags; null data skips
							// onDataLoaded but still reports empty.
							sortByFlag(documentGroups);

							restoreSelection();

							view.onDataLoaded(documentGroups);
						}
						if (documentGroups != null && documentGroups.size() > 0) {
							view.onNotEmpty();
						} else {
							view.onEmpty();
						}
					}
				}
			}

			@Override
			public void onDataChanged() {
				super.onDataChanged();
				Logger2.log("DocManagerPresenter", "onDateSetChanged");
				view.onContentChanged();
			}

		};
		GlobalFileManager.getInstance().addListener(dataListener);

		if (GlobalFileManager.getInstance().isLoaded()) {
			loadData();
		}
	}

	/**
	 * Only in pick mode, each child's flag is set to whether TransferSelectionManager holds it, so
	 * selections made elsewhere show when the list reloads; documentGroups must be non-null.
	 */
	public void restoreSelection() {
		if (pickMode) {
			for (DocumentGroupBean group : documentGroups){
				List<BaseDataBean> children = group.getChildren();
				if (children != null) {
					for (BaseDataBean child : children){
						boolean isSelected = TransferSelectionManager.getInstance().containsDataBean(child);
						if (isSelected) {
							child.isSelected = true;
						} else {
							child.isSelected = false;
						}
					}
				
				}
			}

			view.onContentChanged();
		}
	}

	public void onResume() {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public void onPause() {

	}

	/**
	 * Orders groups by flag, highest first. Example: comparing flags 2 and 5 gives a difference of
	 * 3, mapped to 1, so the group with flag 5 comes first.
	 */
	private void sortByFlag(List<DocumentGroupBean> documentGroups) {
		Collections.sort(documentGroups, new Comparator<DocumentGroupBean>() {
			@Override
			public int compare(DocumentGroupBean o1, DocumentGroupBean o2) {
				return compareByFlag(o1, o2);
			}

			public int compareByFlag(DocumentGroupBean obj1, DocumentGroupBean obj2) {
				long result = obj2.flag - obj1.flag;
				return result == 0 ? 0 : (result < 0 ? -1 : 1);
			}
		});
	}

	public void onStop() {


	}

	/**
	 * Nulling view stops onGroupsLoaded from delivering; pathListener is also null afterwards, so
	 * dispatchPaths must not be called after this.
	 */
	public void detach() {
		if (dataListener != null) {
			GlobalFileManager.getInstance().removeListener(dataListener);
		}

		EventBus bus = TheApplication.getEventBus();
		if (bus.isRegistered(this)) {
			bus.unregister(this);
		}
		view = null;
		pathListener = null;
	}

	/**
	 * Forwards each file's absolute path to the path listener in list order; an empty list does
	 * nothing.
	 */
	public void dispatchPaths(List<File> target) {

		int count = target.size();
		for (int i = 0; i < count; i++) {
			pathListener.onPathSelected(target.get(i).getAbsolutePath());
		}
	}

	/**
	 * The result comes back asynchronously through onGroupsLoaded with data type 6.
	 */
	public void loadData() {
		GlobalFileManager.getInstance().loadGroupAsync(BaseDataBean.FLAG_DOCUMENT);
	}

	/**
	 * The bus delivers this on the main thread. Copy and cut both log and report a paste
	 * statistic, rename does nothing, and delete only logs.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(FileOperateEvent event) {
		if (FileOperateEvent.OperateType.COPY.equals(event.operateType)) {
			logCopy(event);
			trackPaste();
		} else if (FileOperateEvent.OperateType.CUT.equals(event.operateType)) {
			logCut(event);
			trackPaste();
		} else if (FileOperateEvent.OperateType.RENAME.equals(event.operateType)) {
			logRename(event);
		} else if (FileOperateEvent.OperateType.DELETE.equals(event.operateType)) {
			logDelete(event);
		} else {
			logUnknown();
		}
	}

	private void logCopy(FileOperateEvent event) {
		File target = event.target;

		Logger2.log("DocManagerPresenter","copy   " + target.getAbsolutePath()+"      " + target.getParent());
	}
	private void logCut(FileOperateEvent event) {
		Logger2.log("DocManagerPresenter","cut   " + event.target.getAbsolutePath()+"      " + event.target.getParent());
	}
	private void logDelete(FileOperateEvent event) {
		Logger2.log("DocManagerPresenter","delete   " + event.source.getAbsolutePath()+"      " + event.target.getParent());
	}
	private void logRename(FileOperateEvent event) {
	}
	private void logUnknown() {
		Logger2.log("DocManagerPresenter","some thing wrong");
	}

	private void trackPaste() {
		StatisticsBean bean = StatisticsBean.create();
		bean.operateId = "c000_doc_paste";
		StatisticsReporter.reportStatistics(bean);
	}

}
