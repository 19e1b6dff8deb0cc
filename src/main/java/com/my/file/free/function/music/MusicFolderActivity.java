/*
 * Shows the music groups as a three-column grid that can switch to a list, and lets the user
 * select, copy, cut, delete, rename and search them. The screen is the view for a
 * MusicGroupPresenter (the selector field), which is built with this activity and reaches it
 * through the MusicContract.MusicView methods at the bottom. Title-bar and bottom-bar callbacks
 * forward user actions to that presenter. It answers through setGroups, setSelectMode, setCount
 * and setCheckState, which build the adapter and update the counters. When fromTransfer is set,
 * the operate bar is hidden, a send bar is shown, select-mode UI calls are skipped, and tapping a
 * group opens its detail with a position string.
 */
package com.my.file.free.function.music;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.my.file.free.R;
import com.my.file.free.function.brightestflashlightpro.lock.view.WrapContentGirdLayoutManager;
import com.my.file.free.function.brightestflashlightpro.lock.view.WrapContentLinearLayoutManager;
import com.my.file.free.function.filebrowser.FileBrowserActivity;
import com.my.file.free.function.music.subpage.MusicAlbumDetailActivity;
import com.my.file.free.function.noad.NoAdDialogManager;
import com.my.file.free.function.search.view.SearchActivity;
import com.my.file.free.function.transfer.activity.SendBaseActivity;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.globaldata.bean.BaseGroupBean;
import com.my.file.free.globaldata.bean.MusicGroupBean;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.ui.widget.BottomOperateBar;
import com.my.file.free.ui.widget.CommonStatusView;
import com.my.file.free.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.GroupAdapter;
import unnamed.MusicContract;
import unnamed.MusicGroupPresenter;
import unnamed.PreferenceCache;

public class MusicFolderActivity extends SendBaseActivity implements MusicContract.MusicView {
    /**
     * Posts the delayed no-ad dialog; onDestroy clears its queue so the dialog cannot run after
     * the screen is gone.
     */
    private final Handler noAdHandler = new Handler();

    private RecyclerView recyclerView;
    private ProgressBar  progressBar;
    private GroupAdapter folderAdapter;
    /**
     * Built during field initialisation, before onCreate, with this activity as its view; every
     * title and bar callback below relies on it being non-null.
     */
    private MusicGroupPresenter selector = new MusicGroupPresenter(this);
    private LinearLayoutManager linearLayoutManager; // listview
    private GridLayoutManager gridLayoutManager;

    private SearchTitleView titleView;
    private BottomOperateBar bottomBar = null;
    private CommonStatusView statusView;
    private View sendBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_file);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        // Both layout managers are built once and swapped in onLayoutChanged; the grid one, with
        // three columns, is the starting layout.
        linearLayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        gridLayoutManager = new WrapContentGirdLayoutManager(this, 3);
        recyclerView = (RecyclerView) findViewById(R.id.folder_recycler_view);
        recyclerView.setLayoutManager(gridLayoutManager);
        titleView = (SearchTitleView) findViewById(R.id.search_title);
        statusView = (CommonStatusView) findViewById(R.id.status_view);
        sendBar = findViewById(R.id.bootom_send);
        bottomBar = (BottomOperateBar) findViewById(R.id.bob_bottom_operator);
        titleView.setTitleName(getString(R.string.music_title));
        // In transfer mode the send button starts sending, the title shows how many items are
        // chosen for transfer, and the operate bar stays hidden.
        if (fromTransfer) {
            findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSend();
                }
            });
            titleView.setSendCount(String.valueOf(TransferSelectionManager.getInstance().loadChildrenList()));
            bottomBar.setVisibility(View.GONE);
        }
        titleView.setClickCallBack(new SearchTitleListener() {

            @Override
            public void onSortClick() {

            }

            @Override
            public void onSearchClick() {
                // The transfer search passes the literal "3" as its position argument; the normal
                // search passes 4 and logs a search event.
                if (fromTransfer) {
                    SearchActivity.startFromTransfer(MusicFolderActivity.this, true, "3");
                } else {
                    SearchActivity.start(getApplicationContext(), 4);
                    MusicStatistics.logEvent("c000_audio_search");
                }
            }

            @Override
            public void onBackClick() {
                // The count field tells exits apart: 2 here for the title back button, 1 in
                // onBackPressed for the system back key.
                MusicStatistics.logEventWithCount("c000_audio_exit", 2);
                finish();
            }

            @Override
            public void onCancelClick() {
                selector.resetSelection();
            }

            @Override
            public void onSelectAllClick() {
                if (selector != null) {
                    selector.updateCheckState();
                }
                // The bar is made visible in both branches; only the icon state depends on whether
                // the toggle left any files selected.
                if (bottomBar != null) {
                    ArrayList<File> files = selector.getSelectedFiles();
                    if (files.size() > 0) {
                        bottomBar.setVisibility(View.VISIBLE);
                        bottomBar.setDisableIcon(false);
                    } else {
                        bottomBar.setVisibility(View.VISIBLE);
                        bottomBar.setDisableIcon(true);
                    }
                }
            }

            @Override
            public void onLayoutChanged(boolean isListLayout) {
                // Does nothing before setGroups has run, since folderAdapter is null until then. The
                // adapter is set again so items rebind under the new manager and mode.
                if (folderAdapter == null) {
                    return;
                }
                recyclerView.setLayoutManager(isListLayout ? gridLayoutManager : linearLayoutManager);
                folderAdapter.setGridMode(isListLayout);
                recyclerView.setAdapter(folderAdapter);

            }
        });
        bottomBar.setListener(new BottomOperateBar.OperateBarListener() {
            @Override
            public Activity getActivity() {
                return MusicFolderActivity.this;
            }

            @Override
            public int getListType() {
                return 3;
            }

            @Override
            public ArrayList<File> getSelectedFiles() {
                return selector.getSelectedFiles();
            }

            // Each bar event maps to its own presenter call: copy start to onStart, cut start to
            // onStop, deleted to onDestroyView and renamed to onDetach; keep these pairings if the
            // bar changes. Copy and cut first open the file browser with an empty path.
            @Override
            public void onCopyStart() {
                FileBrowserActivity.start(MusicFolderActivity.this, "");
                selector.onStart();
            }

            @Override
            public void onCutStart() {
                FileBrowserActivity.start(MusicFolderActivity.this, "");
                selector.onStop();
            }

            @Override
            public void onDeleted() {
                selector.onDestroyView();
            }

            @Override
            public void onRenamed() {
                selector.onDetach();
            }

            // The remaining bar callbacks only report analytics events.
            @Override
            public void onCopied() {
                MusicStatistics.logEvent("c000_audio_copy");
            }

            @Override
            public void onCut() {
                MusicStatistics.logEvent("c000_audio_cut");
            }

            @Override
            public void onDeleteStart() {
                MusicStatistics.logEvent("c000_audio_delete");
            }

            @Override
            public void onMoreShown() {
                MusicStatistics.logEvent("c000_audio_more");
            }

            @Override
            public void onRenameStart() {
                MusicStatistics.logEvent("c000_audio_rename");
            }

            @Override
            public void onDetailStart() {
                MusicStatistics.logEvent("c000_audio_detail");
            }
        });
        // Runs after every view and listener is assigned, so any view method the presenter calls
        // from here finds them ready.
        selector.init(fromTransfer, fromTransferIndex);
        showNoAdDialogIfNeeded();
    }

    /**
     * Shows the no-ad dialog at most once per install, and only when the launching intent asks for
     * it.
     */
    public void showNoAdDialogIfNeeded() {
        boolean showedNoAddDialog = PreferenceCache.getInstance(this).getBoolean("SHOW_NOADDIALOG", false);
        boolean needShowNoAd = getIntent().getBooleanExtra(NoAdDialogManager.needShowNoAdKey, false);
        if (!showedNoAddDialog && needShowNoAd) {
            // The flag is stored before the post. If the activity is destroyed within the 1000 ms
            // delay, the removed runnable never shows the dialog, and later launches will not
            // offer it again.
            PreferenceCache.getInstance(this).putBoolean("SHOW_NOADDIALOG", true);
            noAdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    (new NoAdDialogManager()).showDialog(MusicFolderActivity.this);
                }
            },1000);
        }
    }

    @Override
    protected void onDestroy() {
        noAdHandler.removeCallbacksAndMessages(null);
        // Pending handler work is dropped first, then the presenter's onPause runs, both before
        // the superclass teardown.
        selector.onPause();
        super.onDestroy();
    }

    @Override
    public void setLoading(boolean loading) {
        // The progress bar and the list are never visible together.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setGroups(List<MusicGroupBean> groups) {
        // A new adapter replaces any earlier one on each call. In transfer mode, edit mode is
        // persistent, so checkboxes stay shown.
        folderAdapter = new GroupAdapter(groups);
        folderAdapter.setPersistentEditMode(fromTransfer);
        if (fromTransfer) {
            sendBar.setVisibility(View.VISIBLE);
        }
        folderAdapter.setListener(new GroupAdapter.OnGroupActionListener() {
            @Override
            public void onEditModeChanged(View view, boolean isEditMode) {
                // Entering edit mode passes null rather than an item to transferSelected and
                // refreshes the bar. Leaving it resets the selection only while the title still
                // shows select mode, so a reset that already left select mode is not run twice.
                if (isEditMode) {
                    if (selector != null) {
                        selector.transferSelected(null);
                    }
                    updateBottomBarState();
                } else {
                    if (titleView.isSelectMode()) {
                        selector.resetSelection();
                    }
                }
            }

            @Override
            public void onItemChecked(BaseGroupBean bBean) {
                if (selector != null) {
                    selector.transferSelected(bBean);
                }
                updateBottomBarState();
            }

            @Override
            public void onItemClicked(BaseGroupBean target, int index) {
                if (fromTransfer) {
                    // Combines the screen's transfer index with the tapped item index; for
                    // example, an index of "1" and item 2 give "1_2".
                    String position = fromTransferIndex + "_" + index;
                    MusicAlbumDetailActivity.startFromTransfer(MusicFolderActivity.this, (MusicGroupBean) target, fromTransfer,
                            position);
                } else {
                    // Outside transfer mode, a group that is null or has no child list shows a
                    // toast instead of opening the detail screen.
                    if (target != null && target.getChildren() != null) {
                        MusicAlbumDetailActivity.start(MusicFolderActivity.this, (MusicGroupBean) target);
                    } else {
                        ToastUtils.show("The picture data is empty！");
                    }
                }
            }
        });
        recyclerView.setAdapter(folderAdapter);
    }

    /**
     * Does nothing in transfer mode, where the bar stays hidden. Otherwise it shows the bar and
     * disables its icons when the selection is empty.
     */
    private void updateBottomBarState() {
        if (!fromTransfer) {
            ArrayList<File> files = selector.getSelectedFiles();
            if (files.size() > 0) {
                bottomBar.setDisableIcon(false);
            } else {
                bottomBar.setDisableIcon(true);
            }
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshList() {
        // The adapter is null until setGroups runs, so early refresh calls are ignored.
        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // In transfer mode back always exits. Otherwise the first back only leaves select mode,
        // and a later back logs the exit with count 1 and closes.
        if (fromTransfer) {
            super.onBackPressed();
        } else if (titleView.isSelectMode()) {
            selector.resetSelection();
        } else {
            MusicStatistics.logEventWithCount("c000_audio_exit", 1);
            super.onBackPressed();
        }
    }

    @Override
    public void setSelectMode(boolean selectMode) {
        // All select-mode UI is skipped in transfer mode.
        if (!fromTransfer) {
            if (selectMode) {
                int totalCount = selector.getTotalCount();
                // The counter starts at zero of the presenter's total, for example "0/12".
                titleView.setSelectedCount("0/" + totalCount);
            }
            titleView.setSelectMode(selectMode);
            folderAdapter.setEditMode(selectMode);
            bottomBar.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            // Icons are re-enabled on both entering and leaving select mode.
            bottomBar.setDisableIcon(false);
        }
    }

    @Override
    public void setCheckState(int state) {
        if (!fromTransfer) {
            titleView.setSelectBtnResId(state);
        }
    }

    @Override
    public void setCount(int count) {
        if (!fromTransfer) {
            int totalCount = selector.getTotalCount();
            // Shows the selected count over the presenter's total; 3 of 12 gives "3/12".
            titleView.setSelectedCount(count + "/" + totalCount);
        }
    }

    @Override
    public void updateSendCount() {
        titleView.setSendCount(String.valueOf(TransferSelectionManager.getInstance().loadChildrenList()));
    }

    @Override
    public void openTransferProgress() {
        // The status view covers the content while transfer progress is open; showContentView
        // hides it again.
        statusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContentView() {
        statusView.setVisibility(View.GONE);
    }

}
