/*
 * Shows zip files as an expandable grouped list whose data and selection state are driven by
 * ZipSelectPresenter, which calls back into the view methods implemented here. onCreate registers
 * on the event bus, sets the layout and calls refreshList, which finds the views, wires the title
 * bar and bottom bar listeners and then enters select mode. The inherited fromTransfer flag
 * switches between two modes. In transfer mode a send button is shown and the title carries the
 * transfer count. In normal mode a bottom operate bar offers file operations on the selection.
 * SelectionState events from the event bus refresh the count, and onDestroy undoes the bus
 * registration, the pending dialog post and the presenter.
 */
package com.my.file.free.function.zipfile;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.docmanager.CommonGroupAdapter;
import com.my.file.free.function.filebrowser.FileBrowserActivity;
import com.my.file.free.function.noad.NoAdDialogManager;
import com.my.file.free.function.search.view.SearchActivity;
import com.my.file.free.function.transfer.activity.SendBaseActivity;
import com.my.file.free.function.transfer.SelectionState;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.function.zipfile.dialog.ZipFileDetailDialog;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.ZipGroupBean;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.widget.BottomOperateBar;
import com.my.file.free.ui.widget.CommonStatusView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.PreferenceCache;
import unnamed.ZipGroupAdapter;
import unnamed.ZipSelectContract;
import unnamed.ZipSelectPresenter;

public class ZipFileActivity extends SendBaseActivity implements ZipSelectContract.ZipSelectView {
    private final Handler noAdHandler = new Handler();
    private ProgressBar progressBar;
    private ExpandableListView expandableListView;
    private ZipGroupAdapter zipAdapter;
    private ZipFileDetailDialog zipInfoDialog;


    private SearchTitleView searchTitleView;
    private BottomOperateBar bottomOperateBar;
    private CommonStatusView statusView;
    private View bottomSendView;

    /**
     * Built during field initialisation with this activity as its view. The view methods below use
     * fields that refreshList assigns, so they depend on refreshList having run first.
     */
    private ZipSelectPresenter selectionManager = new ZipSelectPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; the activity stays subscribed for its whole
        // lifetime.
        TheApplication.getEventBus().register(this);
        setContentView(R.layout.activity_zip_file);
        refreshList();
    }

    /**
     * Called once from onCreate. It assigns every view field before any listener or presenter call
     * can use them, then ends with enterSelectMode and the no-ad check.
     */
    protected void refreshList() {

        progressBar = (ProgressBar) findViewById(R.id.loading);
        expandableListView = (ExpandableListView) findViewById(R.id.zip_expand_lv);
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                ZipStatistics.report("c000_zip_sort");
            }
        });
        searchTitleView = (SearchTitleView) findViewById(R.id.search_title);
        searchTitleView.setDisplayVisibility(false);
        searchTitleView.setSortVisibility(false);
        searchTitleView.setTitleName(getString(R.string.main_category_item_zip));
        statusView = (CommonStatusView) findViewById(R.id.status_view);


        bottomOperateBar = (BottomOperateBar) findViewById(R.id.bob_bottom_operator);
        bottomSendView = findViewById(R.id.bootom_send);


        // In transfer mode the send button triggers startSend and the title shows
        // TransferSelectionManager's count. The bottom send bar stays hidden until showGroups
        // makes it visible.
        if (fromTransfer) {
            findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    startSend();
                }
            });
            searchTitleView.setCountText(String.valueOf(TransferSelectionManager.getInstance().loadChildrenList()));
            bottomSendView.setVisibility(View.GONE);
        }
        searchTitleView.setClickCallBack(new SearchTitleListener() {


            @Override
            public void onSearchClick() {
                // The transfer path passes the category as the string "6", and the normal path
                // passes the int 6.
                if (fromTransfer) {
                    SearchActivity.startFromTransfer(ZipFileActivity.this, true, "6");
                } else {
                    SearchActivity.start(ZipFileActivity.this, 6);
                }
            }

            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onCancelClick() {
                //取消

                selectionManager.deselectAll();
                bottomOperateBar.setVisibility(View.GONE);
            }

            // After toggling, the bar is always shown, but its icons are enabled only when at
            // least one file is selected: with 0 selected they are disabled, with 1 or more they
            // are enabled.
            @Override
            public void onSelectAllClick() {
                //全选
                selectionManager.toggleSelectAll();
                if (selectionManager.getSelectedFiles().size() > 0) {
                    bottomOperateBar.setVisibility(View.VISIBLE);
                    bottomOperateBar.setDisableIcon(false);
                } else {
                    bottomOperateBar.setVisibility(View.VISIBLE);
                    bottomOperateBar.setDisableIcon(true);
                }
            }

            @Override
            public void onMenuClick() {

                super.onMenuClick();
            }
        });
        //底部操作点击监控
        bottomOperateBar.setListener(new BottomOperateBar.OperateBarListener() {
            @Override
            public ArrayList<File> getSelectedFiles() {
                return selectionManager.getSelectedFiles();
            }

            @Override
            public int getListType() {
                // Fixed list type value that this screen reports to BottomOperateBar.
                return 5;
            }

            @Override
            public Activity getActivity() {
                return ZipFileActivity.this;
            }

            // Copy and cut both open FileBrowserActivity with an empty path. They then notify the
            // presenter through onStart and onStop respectively, while the delete start and end
            // callbacks map to onResume and onPause.
            @Override
            public void onCopyStart() {
                FileBrowserActivity.start(ZipFileActivity.this, "");
                selectionManager.onStart();
            }

            @Override
            public void onCutStart() {
                FileBrowserActivity.start(ZipFileActivity.this, "");
                selectionManager.onStop();
            }

            @Override
            public void onDeleteStart() {
                selectionManager.onResume();
            }

            @Override
            public void onDeleted() {
                selectionManager.onPause();
            }

            // The rename, detail, copied, cut, renamed and more-shown callbacks do nothing on this
            // screen.
            @Override
            public void onRenameStart() {

            }

            @Override
            public void onDetailStart() {

            }

            @Override
            public void onCopied() {

            }

            @Override
            public void onCut() {

            }

            @Override
            public void onRenamed() {

            }

            @Override
            public void onMoreShown() {

            }
        });

        selectionManager.enterSelectMode(fromTransfer);

        updateSendCount();
    }

    /**
     * Handles only the one-time no-ad dialog. It is shown when the launching intent asks for it
     * and the SHOW_NOADDIALOG preference is still false. The preference is written before posting,
     * so later launches skip it. The 1000 ms delayed post sits on noAdHandler so that onDestroy
     * can cancel it.
     */
    public void updateSendCount() {

        boolean showNoAdDialog = PreferenceCache.getInstance(this).getBoolean("SHOW_NOADDIALOG", false);
        boolean needShowNoAd = getIntent().getBooleanExtra(NoAdDialogManager.needShowNoAdKey, false);
        if (!showNoAdDialog && needShowNoAd) {
            // 记录，下次应用启动时就不再执行
            PreferenceCache.getInstance(this).putBoolean("SHOW_NOADDIALOG", true);
            noAdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new NoAdDialogManager().showDialog(ZipFileActivity.this);
                }
            }, 1000);
        }


    }

    /**
     * Runs on the main thread for each posted SelectionState. The title count is always refreshed,
     * but the presenter re-applies selection states only when the event is enabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateSlecetCount(SelectionState selectionState) {

        searchTitleView.setCountText("" + TransferSelectionManager.getInstance().loadChildrenList());

        if (selectionState.enabled) {
            selectionManager.applySelectStates();
        }
    }

    @Override
    protected void onDestroy() {
        // The pending no-ad dialog post is removed first so it cannot fire on a destroyed
        // activity.
        noAdHandler.removeCallbacksAndMessages(null);
        TheApplication.getEventBus().unregister(this);
        selectionManager.release();
        super.onDestroy();
    }

    @Override
    public void showLoading(boolean on) {

        // The progress bar and the list are toggled as opposites, so exactly one of them is
        // visible.
        progressBar.setVisibility(on ? View.VISIBLE : View.GONE);
        expandableListView.setVisibility(on ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showGroups(final List<ZipGroupBean> groups) {
        // Each call builds a fresh adapter and replaces the previous one, so adapter state from an
        // earlier call does not carry over.
        zipAdapter = new ZipGroupAdapter(groups);

        zipAdapter.setSelectionMode(fromTransfer, fromTransferIndex);

        if (fromTransfer) {
            bottomSendView.setVisibility(View.VISIBLE);
        }
        zipAdapter.setListener(new CommonGroupAdapter.AdapterListener() {
            @Override
            public void onSelectionChanged(int mode, int state) {
                if (!fromTransfer) {
                    updateSelectionState(mode, state);
                    if (searchTitleView != null) {
                        searchTitleView.setTitleSelectBoxMode(state);
                    }
                }

            }

            @Override
            public void onChildClick(int groupPosition, int childPosition, boolean isLongClick) {
                if (selectionManager != null) {
                    selectionManager.onChildClick(groupPosition, childPosition);
                }

            }

            @Override
            public void onCheckModeChanged(boolean isSelectMode) {


                // Captured before setSelectBoxVisible runs, so it reflects the title's select mode
                // from before this change.
                boolean wasSelectMode = searchTitleView != null && searchTitleView.isSelectMode();
                if (searchTitleView != null) {
                    searchTitleView.setSelectBoxVisible(isSelectMode);
                }

                if (isSelectMode) {
                    bottomOperateBar.setVisibility(View.VISIBLE);

                } else {
                    // Leaving check mode clears the selection only if the title was in select
                    // mode.
                    if (wasSelectMode) {
                        selectionManager.deselectAll();
                    }
                    bottomOperateBar.setVisibility(View.GONE);

                }
            }
        });
        expandableListView.setAdapter(zipAdapter);
        // The first group auto-expands only when the list has items and that group has fewer than
        // 100 children. For example, 99 children expand and 100 stay collapsed.
        if (expandableListView.getCount() > 0 && groups.get(0).getChildCount() < 100) { // default expand first group
            expandableListView.expandGroup(0);
        }
    }

    /**
     * The title shows selected over total, for example "3/10". States 3 and 2 enable the bar
     * icons, and every other state disables them.
     */
    private void updateSelectionState(int selectSize, int state) {

        searchTitleView.setSelectedCount(selectSize + "/" + selectionManager.getChildCount());
        if (state == 3) {
            bottomOperateBar.setDisableIcon(false);
        } else if (state == 2) {
            bottomOperateBar.setDisableIcon(false);
        } else {
            bottomOperateBar.setDisableIcon(true);
        }
    }

    @Override
    public void openTransferProgress() {
        // The presenter may call this before showGroups has created an adapter, so the null check
        // skips it until then.
        if (zipAdapter != null) {
            zipAdapter.notifyDataSetChanged();
            zipAdapter.updateSelection();
        }
    }

    @Override
    public void openItem(BaseDataBean item) {

        // 已经有弹窗顺手关了
        if (zipInfoDialog != null && zipInfoDialog.isShowing()) {
            zipInfoDialog.dismiss();
            zipInfoDialog = null;
        }
        zipInfoDialog = new ZipFileDetailDialog(this, item);
        zipInfoDialog.show();

    }

    /**
     * Back is handled in priority order. Transfer mode goes back directly. Otherwise a showing
     * notification is cancelled first, then an active select mode is cleared, and only after that
     * does the default back run.
     */
    @Override
    public void onBackPressed() {
        if (fromTransfer) {
            super.onBackPressed();
        } else if (NotificationController.getInstance().isShowing()) {
            NotificationController.getInstance().cancel();
        } else if (searchTitleView.isSelectMode()) {
            selectionManager.deselectAll();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * zipAdapter is dereferenced without a check, so this must come after showGroups. The flag
     * shows or hides both the title select box and the operate bar together.
     */
    @Override
    public void setSelectAll(final boolean isSelectAll) {

        zipAdapter.setCheckMode(false);
        searchTitleView.setSelectBoxVisible(isSelectAll);
        bottomOperateBar.setVisibility(isSelectAll ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSelectState(int state) {

        searchTitleView.setSelectBtnResId(state);

    }

    @Override
    public void setSelectedCount(int count) {

        searchTitleView.setSelectedCount(count + "/" + selectionManager.getChildCount());
    }

    @Override
    public void showEmpty() {
        // Only the status view is shown here; list visibility is left to showLoading, and
        // showContent hides the status view again.
        statusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContent() {
        statusView.setVisibility(View.GONE);
    }

}
