/*
 * Lists document files in groups in a floating-header expandable list, using data that
 * DocManagerPresenter delivers through onDataLoaded, onContentChanged, onEmpty and onNotEmpty. The
 * activity holds the group list it was given and keeps selection in step across the adapter, the
 * title bar's selected counter and the bottom operation bar. A tapped child becomes an intent for
 * the in-app text preview or an external viewer. When the inherited fromTransfer flag is set, it
 * shows a send button and a send count read from TransferSelectionManager and refreshed by
 * SelectionState events on the application event bus. The presenter and the event bus registration
 * follow the lifecycle callbacks and are released in onDestroy.
 */
package com.my.file.free.function.docmanager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.home.FastClickChecker;
import com.my.file.free.function.filebrowser.FileBrowserActivity;
import com.my.file.free.function.noad.NoAdDialogManager;
import com.my.file.free.function.search.view.SearchActivity;
import com.my.file.free.function.transfer.SelectionState;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.function.transfer.activity.SendBaseActivity;
import com.my.file.free.function.txtpreview.TxtPreviewActivity;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.DocumentGroupBean;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.ui.widget.BottomOperateBar;
import com.my.file.free.ui.widget.CommonStatusView;
import com.my.file.free.ui.widget.ExpandableGroupAdapter;
import com.my.file.free.ui.widget.FloatingGroupExpandableListView;
import com.my.file.free.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.PreferenceCache;
import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;

public class DocManagerActivity extends SendBaseActivity implements View.OnClickListener, DocManagerContract.DocView {
    /**
     * Posts the delayed no-ad dialog; its pending callbacks are cleared in onDestroy so the dialog
     * is never shown after the activity is destroyed.
     */
    private final Handler noAdHandler = new Handler();
    private DocManagerPresenter presenter;

    private SearchTitleView titleView;
    private FloatingGroupExpandableListView listView;
    private ProgressBar progressBar;
    private DocumentGroupAdapter adapter;
    /**
     * The same list instance the presenter passed to onDataLoaded, shared with the adapter;
     * selection flags are written straight onto its children. It stays null until the first
     * non-empty load.
     */
    private List<DocumentGroupBean> documentGroups;
    private BottomOperateBar bottomBar;
    /**
     * Tracks whether the last toggle selected everything; toggleSelectMode flips it on each
     * title-bar toggle.
     */
    private boolean allSelected;
    private CommonStatusView statusView;
    /**
     * Reused buffer that getSelectedFiles clears and refills on each call.
     */
    ArrayList<File> selectedFiles;
    private View sendView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_manager);
        // The event bus registration here must be matched by the unregister in onDestroy.
        selectedFiles = new ArrayList<>();
        TheApplication.getEventBus().register(this);
        presenter = new DocManagerPresenter(this, new DocPathListener());
        presenter.start(getIntent(), fromTransfer);
        // initViews must run before updateSendCount, because the listeners it installs need
        // titleView and bottomBar to be found already.
        initViews();
        updateSendCount();
    }

    public void initViews() {
        titleView = (SearchTitleView) findViewById(R.id.stv_search_title);
        listView = (FloatingGroupExpandableListView) findViewById(R.id.elv_apk);
        bottomBar = (BottomOperateBar) findViewById(R.id.bob_bottom_operator);
        progressBar = (ProgressBar) findViewById(R.id.clv_doc_progress);
        statusView = (CommonStatusView) findViewById(R.id.status_view);
        sendView = findViewById(R.id.bootom_send);
        // In transfer mode the send button calls the inherited startSend. The send count comes
        // from TransferSelectionManager, and sendView stays hidden until onDataLoaded shows it for
        // the first non-empty load.
        if (fromTransfer){
            View sendB = findViewById(R.id.send);
            sendB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startSend();
                }
            });
            titleView.setSendCount(String.valueOf(TransferSelectionManager.getInstance().loadChildrenList()));
            sendView.setVisibility(View.GONE);
        }
        // The progress bar stays up until onDataLoaded gets a non-empty list; an empty list leaves
        // it showing.
        showProgress(true);
        titleView.setTitleName(getString(R.string.doc_manager_title));
        titleView.setDisplayVisibility(false);
        titleView.setSortVisibility(false);
        refreshList();
    }
    public void refreshList(){
        // The dialog appears at most once per installation. The preference flag is set before
        // posting, so later launches skip it even if the activity closes within the 1000 ms delay.
        boolean noad = PreferenceCache.getInstance(this).getBoolean("SHOW_NOADDIALOG", false);
        boolean showtip = getIntent().getBooleanExtra(NoAdDialogManager.needShowNoAdKey, false);
        if (!noad && showtip) {
            PreferenceCache.getInstance(this).putBoolean("SHOW_NOADDIALOG", true);
            noAdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NoAdDialogManager dialogHelper = new NoAdDialogManager();
                    dialogHelper.showDialog(DocManagerActivity.this);
                }
            }, 1000);
        }
    }
    public void updateSendCount() {
        // Despite its name, this method installs the title-bar callbacks and then the bottom-bar
        // listener; it does not touch the send count itself.
        titleView.setClickCallBack(new SearchTitleListener() {
            @Override
            public void onSearchClick() {
                reportSearch();
                // Search opens in transfer mode or in normal mode, using the argument values shown
                // for each.
                if (fromTransfer) {
                    SearchActivity.startFromTransfer(DocManagerActivity.this, true, "4");
                } else {
                    SearchActivity.start(DocManagerActivity.this, 5);
                }
            }

            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onCancelSelect() {
                // Cancelling selection clears every child flag and refreshes the adapter, then
                // leaves check mode and hides the bottom bar.
                resetSelectionState();
                clearSelection(true);
                adapter.setCheckMode(false);
                bottomBar.setVisibility(View.GONE);
            }

            @Override
            public void onToggleSelect() {
                // toggleSelectMode flips allSelected first, so this check sees the new state. On
                // the first tap it goes false to true, everything is selected, and the bar is
                // shown enabled.
                toggleSelectMode(allSelected);
                if (allSelected) {
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBar.setDisableIcon(false);
                }
            }
        });
        openTransferProgress();
        setupExtras();
        setupFooter();
    }

    private void updateSelectedCount(int select, int mode) {
        // The bottom bar's icons are disabled whenever nothing is selected.
        if (select == 0) {
            bottomBar.setDisableIcon(true);
        } else {
            bottomBar.setDisableIcon(false);
        }
        int groupcount = 0;
        // Sums children across all groups for the denominator. For example, groups of 3 and 5 with
        // 2 selected show "2/8". documentGroups must already be loaded.
        for (DocumentGroupBean g : documentGroups) {
            groupcount = groupcount + g.getChildCount();
        }
        titleView.setSelectedCount(select + "/" + groupcount);
    }

    public void openTransferProgress() {
        bottomBar.setListener(new BottomOperateBar.OperateBarListener() {

            @Override
            public ArrayList<File> getSelectedFiles() {
                // Selected items whose path no longer exists on disk are handed to
                // presenter.dispatchPaths one per call, each in its own single-element list, and
                // are left out of the result.
                List<BaseDataBean> selectedItems = getSelectedItems();
                selectedFiles.clear();
                BaseDataBean folder;
                for (int i = 0; i < selectedItems.size(); i++) {
                    folder = selectedItems.get(i);
                    File file = new File(folder.fullPath);
                    if (!file.exists()) {
                        ArrayList<File> deleteFile = new ArrayList<>();
                        deleteFile.add(file);
                        presenter.dispatchPaths(deleteFile);
                    } else {
                        selectedFiles.add(file);
                    }
                }
                // With no existing files the method returns null rather than an empty list. The
                // returned list is the shared field, so a later call overwrites it.
                if (selectedFiles.size() == 0) {
                    return null;
                }
                return selectedFiles;
            }

            @Override
            public int getListType() {
                return 6;
            }

            @Override
            public Activity getActivity() {
                return DocManagerActivity.this;
            }

            @Override
            public void onCopyStart() {
                FileBrowserActivity.start(DocManagerActivity.this, "");
                DocManagerActivity.this.onCopyAction();
            }

            @Override
            public void onCutStart() {
                FileBrowserActivity.start(DocManagerActivity.this, "");
                DocManagerActivity.this.onMoveAction();
            }

            @Override
            public void onRenamed() {
                DocManagerActivity.this.onZipAction();
            }

            @Override
            public void onDeleted() {
                DocManagerActivity.this.onPasteAction();
            }

            @Override
            public void onCopied() {
                // These callbacks only record a statistics event; the bar does the operation
                // itself.
                reportCopy();
            }

            @Override
            public void onCut() {
                reportCut();
            }

            @Override
            public void onDeleteStart() {
                reportDelete();
            }

            @Override
            public void onMoreShown() {
                reportMore();
            }

            @Override
            public void onRenameStart() {
                reportRename();
            }

            @Override
            public void onDetailStart() {
                reportDetail();
            }
        });
    }

    public void resetSelectionState() {

    }

    public void setupExtras() {

    }

    public void setupFooter() {
    }

    public void showProgress(boolean show) {
        // While loading, the list is INVISIBLE rather than GONE, so it keeps its layout space
        // under the progress bar.
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDataLoaded(List<DocumentGroupBean> pathList) {
        // An empty result goes to onEmptyData, which does nothing. The progress bar stays visible
        // and documentGroups keeps its previous value.
        if (pathList.size() == 0) {
            onEmptyData();
        } else {
            showProgress(false);
            documentGroups = pathList;
            // The adapter and its listener are built only on the first non-empty load. Later loads
            // reuse them through setGroups, so listeners are never attached twice.
            if (adapter == null) {
                adapter = new DocumentGroupAdapter(pathList);
                adapter.setSelectionMode(fromTransfer, fromTransferIndex);
                if (fromTransfer) {
                    sendView.setVisibility(View.VISIBLE);
                }
                adapter.setListener(new CommonGroupAdapter.AdapterListener() {
                    @Override
                    public void onSelectionChanged(int select, int mode) {
                        updateSelectedCount(select, mode);
                        titleView.setTitleSelectBoxMode(mode);
                    }

                    @Override
                    public void onCheckModeChanged(boolean checkMode) {
                        // titleView is null-checked here, though other callbacks use it directly.
                        if (titleView != null) {
                            titleView.setSelectMode(checkMode);
                        }
                        if (checkMode) {
                            bottomBar.setVisibility(View.VISIBLE);
                            bottomBar.setDisableIcon(false);
                        } else {
                            bottomBar.setVisibility(View.GONE);
                            bottomBar.setDisableIcon(true);
                            // Leaving check mode also resets the adapter flag and clears every
                            // child selection with a refresh.
                            adapter.setCheckMode(false);
                            clearSelection(true);
                        }
                    }

                    @Override
                    public void onChildClick(int group, int child, boolean checkMode) {
                        // Group and child are positions into documentGroups, which must match what
                        // the adapter is showing.
                        DocumentGroupBean nationGroupBean = documentGroups.get(group);
                        BaseDataBean mData = nationGroupBean.getChild(child);
                        String fileName = FileUtils.getFileName(mData.fileName);
                        // The string returned for the child's fileName is lower-cased and matched
                        // against known types. An empty value opens nothing, and any unlisted
                        // value falls to the plain-text opener.
                        if (!TextUtils.isEmpty(fileName)) {
                            Intent intent = null;
                            switch (fileName.toLowerCase()) {
                                case "txt":
                                    // Text files over 1 MiB (1024 * 1024 = 1048576 bytes) go to an
                                    // external text viewer. Smaller ones, for example a 200 KB
                                    // file, open in TxtPreviewActivity with the path in the
                                    // "target_doc_path" extra.
                                    if (mData.size > 1024 * 1024) {
                                        reportOtherOperation();
                                        intent = FileUtils.openText(mData.fullPath, false);
                                    } else {
                                        reportTxtOpen();
                                        intent = new Intent(DocManagerActivity.this, TxtPreviewActivity.class);
                                        intent.putExtra("target_doc_path", mData.fullPath);
                                    }
                                    break;
                                case "doc":
                                    reportOtherOperation();
                                    intent = FileUtils.openWord(mData.fullPath);
                                    break;
                                case "xls":
                                    reportOtherOperation();
                                    intent = FileUtils.openExcel(mData.fullPath);
                                    break;
                                case "ppt":
                                    reportOtherOperation();
                                    intent = FileUtils.openPowerPoint(mData.fullPath);
                                    break;
                                case "pdf":
                                    reportOtherOperation();
                                    intent = FileUtils.openPdf(mData.fullPath);
                                    break;
                                default:
                                    reportOtherOperation();
                                    intent = FileUtils.openText(mData.fullPath, false);
                                    break;
                            }
                            try {
                                // resolveActivity checks that an app can take the intent before
                                // starting it. The catch still handles ActivityNotFoundException
                                // if startActivity fails anyway; both paths show the same toast.
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.can_not_open_file, Toast.LENGTH_SHORT).show();
                                }
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), R.string.can_not_open_file, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                // The group adapter is wrapped in ExpandableGroupAdapter before the list gets it;
                // updateSelection then syncs the adapter's selection state with the loaded
                // children.
                listView.setAdapter(new ExpandableGroupAdapter(adapter));
                adapter.updateSelection();
                //expand the first group.
                if (documentGroups.get(0).getChildCount() <= 100) {
                    // The first group is expanded only when it has at most 100 children; a group
                    // of 150 starts collapsed. Index 0 is valid because an empty list returned
                    // earlier.
                    listView.expandGroup(0);
                }
            } else {
                // A reload swaps the groups into the existing adapter, whose listener reads the
                // new documentGroups reference assigned above.
                adapter.setGroups(pathList);
            }
        }
    }

    /**
     * Delivered on the main thread by the application event bus. It refreshes the send count from
     * TransferSelectionManager and, when the event is enabled, asks the presenter to restore
     * selection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateSlecetCount(SelectionState selectionState) {
        titleView.setSendCount(TransferSelectionManager.getInstance().loadChildrenList() + "");
        if (selectionState.enabled) {
            presenter.restoreSelection();
        }
    }

    @Override
    public void onContentChanged() {
        if (adapter != null) {
            // In transfer mode selection survives content changes and only the list redraws.
            // Otherwise check mode is closed and the bottom bar hidden.
            if (fromTransfer) {
                adapter.notifyDataSetChanged();
            } else {
                titleView.setSelectMode(false);
                adapter.setCheckMode(false);
                adapter.notifyDataSetChanged();
                bottomBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onEmpty() {
        statusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNotEmpty() {
        statusView.setVisibility(View.GONE);
    }

    private void onEmptyData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The presenter is paused before the superclass call, mirroring onResume, which resumes it
        // after super.
        if (presenter != null) {
            presenter.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: pending dialog posts are dropped, the presenter is detached, then the
        // bus is unregistered so it drops its reference to this activity.
        noAdHandler.removeCallbacksAndMessages(null);
        if (presenter != null) {
            presenter.detach();
        }
        TheApplication.getEventBus().unregister(this);
        super.onDestroy();
    }

    protected void onResetTransfer() {
        // Forwards to presenter.onStop, guarded for the case where the presenter was never
        // created.
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public void onBackPressed() {
        // Outside transfer mode, Back first leaves selection mode, and only a second Back closes
        // the activity.
        if (fromTransfer) {
            super.onBackPressed();
        } else {
            if (titleView != null && titleView.isSelectMode()) {
                titleView.setSelectMode(false);
                adapter.setCheckMode(false);
                clearSelection(true);
                bottomBar.setVisibility(View.GONE);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so the presenter can handle requests it started.
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // Returns early when FastClickChecker.isFastClick reports a repeat for this view id.
        if (FastClickChecker.isFastClick(view.getId())) {
            return;
        }
    }

    private void clearSelection(boolean withRefresh) {
        // Does nothing before the first non-empty load. Every non-empty group gets selectState 1
        // and all its children are unselected.
        if (documentGroups != null && documentGroups.size() != 0) {
            int groupcount = 0;
            for (DocumentGroupBean group : this.documentGroups) {
                groupcount = groupcount + group.getChildCount();
                if (group.getChildCount() != 0) {
                    group.selectState = 1;
                    List<BaseDataBean> files = group.getChildren();
                    if (files != null && files.size() != 0) {
                        for (BaseDataBean file : files) {
                            file.isSelected = false;
                        }
                    }
                }
            }
            // The counter is reset to zero over the total child count, for example "0/8" for
            // groups of 3 and 5.
            titleView.setSelectedCount("0" + "/" + groupcount);
            if (withRefresh && this.adapter != null) {
                this.adapter.updateSelection();
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Marks every child of every non-empty group selected and sets the group's selectState to 3.
     * It needs documentGroups loaded and the adapter created, since neither is null-checked here.
     */
    protected void selectAll() {
        int count = 0;
        int selectCount = 0;
        for (DocumentGroupBean group : this.documentGroups) {
            count = count + group.getChildCount();
            if (group.getChildCount() != 0) {
                group.selectState = 3;
                for (BaseDataBean file : group.getChildren()) {
                    file.isSelected = true;
                    selectCount++;
                }
            }
        }
        // selectCount always equals count here, since every child is selected; for groups of 3 and
        // 5 the title shows "8/8".
        this.titleView.setSelectedCount(selectCount + "/" + count);
        this.adapter.updateSelection();
        this.adapter.notifyDataSetChanged();
    }

    private void toggleSelectMode(boolean isAllSelected) {
        // The argument is the state before the toggle: true clears everything, false selects
        // everything. The field is stored inverted so the next toggle does the opposite.
        allSelected = !isAllSelected;
        if (isAllSelected) {
            clearSelection(true);
        } else {
            selectAll();
        }
    }

    private List<BaseDataBean> getSelectedItems() {
        // Walks groups in order and keeps each selected child. The result follows list order, and
        // an empty list means nothing is selected.
        List<BaseDataBean> selectedItems = new ArrayList<>();
        for (DocumentGroupBean group : documentGroups) {
            List<BaseDataBean> children = group.getChildren();
            if (children != null && !children.isEmpty()) {
                for (BaseDataBean item : children) {
                    if (item.isSelected) {
                        selectedItems.add(item);
                    }
                }
            }
        }
        return selectedItems;
    }

    private void onCopyAction() {

    }

    private void onPasteAction() {

    }

    private void onMoveAction() {

    }

    private void onZipAction() {

    }

    /**
     * Each report method creates a fresh StatisticsBean, sets only its operateId to a fixed event
     * name, and hands it to StatisticsReporter.
     */
    private void reportOtherOperation() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_doc_other";
        StatisticsReporter.reportStatistics(bean);
    }

    private void reportCopy() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_doc_copy";
        StatisticsReporter.reportStatistics(bean);
    }

    private void reportCut() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_doc_cut";
        StatisticsReporter.reportStatistics(bean);
    }

    private void reportDelete() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_doc_delete";
        StatisticsReporter.reportStatistics(bean);
    }

    private void reportRename() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_doc_rename";
        StatisticsReporter.reportStatistics(bean);
    }

    private void reportDetail() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_doc_detail";
        StatisticsReporter.reportStatistics(bean);
    }

    private void reportMore() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_doc_more";
        StatisticsReporter.reportStatistics(bean);
    }

    private void reportTxtOpen() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_doc_txt";
        StatisticsReporter.reportStatistics(bean);
    }

    /**
     * Sent before the search screen opens, in both normal and transfer mode.
     */
    private void reportSearch() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_doc_search";
        StatisticsReporter.reportStatistics(bean);
    }


}
