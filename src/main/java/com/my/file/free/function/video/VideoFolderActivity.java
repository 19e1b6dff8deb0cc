/*
 * Lists video groups in a switchable grid or list and lets the user open a group, select groups,
 * and act on the selection through a bottom operations bar. VideoSelectPresenter is built with
 * this activity as its view, and once init runs at the end of onCreate it reports back through the
 * SelectionView.Events callbacks: loading, groups, select mode, counts and transfer status. The
 * title-bar and bottom-bar listeners pass user actions to the presenter. With fromTransfer set,
 * the page works as a send picker. The operations bar is hidden, a send button appears, the
 * select-mode callbacks do nothing, and the title shows a send count.
 */
package com.my.file.free.function.video;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.my.file.free.R;
import com.my.file.free.function.filebrowser.FileBrowserActivity;
import com.my.file.free.function.noad.NoAdDialogManager;
import com.my.file.free.function.search.view.SearchActivity;
import com.my.file.free.function.transfer.activity.SendBaseActivity;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.function.video.subpage.VideoAlbumDetailActivity;
import com.my.file.free.globaldata.bean.BaseGroupBean;
import com.my.file.free.globaldata.bean.VideoGroupBean;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.ui.widget.BottomOperateBar;
import com.my.file.free.ui.widget.CommonStatusView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.MediaGroupAdapter;
import unnamed.PreferenceCache;
import unnamed.SelectionView;
import unnamed.VideoSelectPresenter;

public class VideoFolderActivity extends SendBaseActivity implements SelectionView.Events {
    /**
     * Holds the only delayed post this class makes, so onDestroy can clear it with
     * removeCallbacksAndMessages(null) without touching other work.
     */
    private final Handler noAdHandler = new Handler();
    private BottomOperateBar bottomBar;
    private MediaGroupAdapter mAdapter;
    private GridLayoutManager mGridManager;
    private LinearLayoutManager mLayoutManager;
    private ProgressBar mLoadingView;
    private RecyclerView mRecyclerView;
    private VideoSelectPresenter mVideoSelectPresenter = new VideoSelectPresenter(this);
    private View bootomSend;
    private CommonStatusView statusView;
    private SearchTitleView mSearchTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_file);
        this.mLoadingView = (ProgressBar) findViewById(R.id.loading);
        // Both layout managers are created once and swapped by onLayoutSwitch. The list is
        // vertical (1), and the grid is vertical with 3 columns and is the starting layout.
        this.mLayoutManager = new LinearLayoutManager(this, 1, false);
        this.mGridManager = new GridLayoutManager(this, 3, 1, false);
        this.mRecyclerView = (RecyclerView) findViewById(R.id.folder_recycler_view);
        this.mRecyclerView.setLayoutManager(this.mGridManager);
        this.statusView = (CommonStatusView) findViewById(R.id.status_view);
        this.bottomBar = (BottomOperateBar) findViewById(R.id.bob_bottom_operator);
        this.mSearchTitleView = (SearchTitleView) findViewById(R.id.search_title);
        this.bootomSend = findViewById(R.id.bootom_send);
        this.mSearchTitleView.setTitleName(getString(R.string.video_title));
        this.mSearchTitleView.setDisplayVisibility(true);
        // Transfer mode wires the send button, shows the current send count in the title and hides
        // the operations bar (8 is View.GONE).
        if (this.fromTransfer) {
            findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoFolderActivity.this.startSend();
                }
            });
            this.mSearchTitleView.setSendCount(String.valueOf(TransferSelectionManager.getInstance().loadChildrenList()));
            this.bottomBar.setVisibility(8);
        }
        this.mSearchTitleView.setClickCallBack(new SearchTitleListener() {
            @Override
            public void onSearchClick() {
                // In transfer mode, search opens as a transfer picker with the fixed index "1" and
                // no search event is logged.
                if (VideoFolderActivity.this.fromTransfer) {
                    SearchActivity.startFromTransfer(VideoFolderActivity.this, true, "1");
                    return;
                }
                SearchActivity.start(VideoFolderActivity.this.getApplicationContext(), 2);
                VideoStatistics.logEvent("c000_vedio_search");
            }

            @Override
            public void onBackClick() {
                // Logged with code 2 for the title back button, while the system back key logs the
                // same event with code 1 in onBackPressed.
                VideoStatistics.logEventWithCode("c000_vedio_exit", 2);
                VideoFolderActivity.this.finish();
            }

            @Override
            public void onCancelClick() {
                VideoFolderActivity.this.mVideoSelectPresenter.clearSelection();
            }

            @Override
            public void onSelectAllClick() {
                // After toggling, the bar is shown either way. Its icons are enabled only if at
                // least one file is still selected, so deselecting everything leaves a visible bar
                // with disabled icons.
                VideoFolderActivity.this.mVideoSelectPresenter.toggleSelectAll();
                if (VideoFolderActivity.this.mVideoSelectPresenter.getSelectedFiles().size() > 0) {
                    VideoFolderActivity.this.bottomBar.setVisibility(0);
                    VideoFolderActivity.this.bottomBar.setDisableIcon(false);
                    return;
                }
                VideoFolderActivity.this.bottomBar.setVisibility(0);
                VideoFolderActivity.this.bottomBar.setDisableIcon(true);
            }

            @Override
            public void onLayoutSwitch(boolean isGridMode) {
                // Setting the same adapter again after setGridMode makes RecyclerView drop its
                // current view holders, so every row is rebuilt for the new mode. Before setGroups
                // has run there is no adapter, and only the layout manager changes.
                VideoFolderActivity.this.mRecyclerView.setLayoutManager(isGridMode ? VideoFolderActivity.this.mGridManager : VideoFolderActivity.this.mLayoutManager);
                if (VideoFolderActivity.this.mAdapter != null) {
                    VideoFolderActivity.this.mAdapter.setGridMode(isGridMode);
                    VideoFolderActivity.this.mRecyclerView.setAdapter(VideoFolderActivity.this.mAdapter);
                }
            }

            @Override
            public void onSortClick() {
            }
        });
        // Copy and cut both open FileBrowserActivity with an empty path. Bar events map to
        // presenter calls as copy to onStart, cut to onStop, rename to onPause and delete to
        // onResume. The remaining events only log statistics.
        this.bottomBar.setListener(new BottomOperateBar.OperateBarListener() {
            @Override
            public ArrayList<File> getSelectedFiles() {
                return VideoFolderActivity.this.mVideoSelectPresenter.getSelectedFiles();
            }

            @Override
            public int getListType() {
                return 2;
            }

            @Override
            public Activity getActivity() {
                return VideoFolderActivity.this;
            }

            @Override
            public void onCopyStart() {
                FileBrowserActivity.start(VideoFolderActivity.this, "");
                VideoFolderActivity.this.mVideoSelectPresenter.onStart();
            }

            @Override
            public void onCutStart() {
                FileBrowserActivity.start(VideoFolderActivity.this, "");
                VideoFolderActivity.this.mVideoSelectPresenter.onStop();
            }

            @Override
            public void onRenamed() {
                VideoFolderActivity.this.mVideoSelectPresenter.onPause();
            }

            @Override
            public void onDeleted() {
                VideoFolderActivity.this.mVideoSelectPresenter.onResume();
            }

            @Override
            public void onCopied() {
                VideoStatistics.logEvent("c000_vedio_copy");
            }

            @Override
            public void onCut() {
                VideoStatistics.logEvent("c000_vedio_cut");
            }

            @Override
            public void onDeleteStart() {
                VideoStatistics.logEvent("c000_vedio_delete");
            }

            @Override
            public void onMoreShown() {
                VideoStatistics.logEvent("c000_vedio_more");
            }

            @Override
            public void onRenameStart() {
                VideoStatistics.logEvent("c000_vedio_rename");
            }

            @Override
            public void onDetailStart() {
                VideoStatistics.logEvent("c000_vedio_detail");
            }
        });
        // init runs last, so any view callback it triggers finds every view field and listener
        // already set.
        this.mVideoSelectPresenter.init(this.fromTransfer, this.fromTransferIndex);
        refreshList();
    }

    // Shows the no-ad dialog once, when the launching intent asks for it.
    public void refreshList() {
        // The flag is written before posting, so the dialog is tried at most once across launches.
        // If onDestroy cancels the post within the 1000 ms delay, it is not retried.
        if (!PreferenceCache.getInstance(this).getBoolean("SHOW_NOADDIALOG", false) && getIntent().getBooleanExtra(NoAdDialogManager.needShowNoAdKey, false)) {
            PreferenceCache.getInstance(this).putBoolean("SHOW_NOADDIALOG", true);
            // noAdHandler is bound to the looper of the thread that built the screen; onDestroy
            // removes the pending post.
            noAdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new NoAdDialogManager().showDialog(VideoFolderActivity.this);
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending no-ad post so the dialog is not shown on a finished activity, then
        // releases the presenter before the base class tears down.
        noAdHandler.removeCallbacksAndMessages(null);
        this.mVideoSelectPresenter.release();
        super.onDestroy();
    }

    @Override
    public void setLoading(boolean isLoading) {
        // The progress bar and the list are never visible together (0 is View.VISIBLE, 8 is
        // View.GONE).
        this.mLoadingView.setVisibility(isLoading ? 0 : 8);
        this.mRecyclerView.setVisibility(!isLoading ? 0 : 8);
    }

    @Override
    public void setGroups(List<VideoGroupBean> groups) {
        // Every call builds a new adapter, and nothing here applies grid or edit mode to it again.
        // The adapter is in selection mode only in transfer mode.
        this.mAdapter = new MediaGroupAdapter(groups);
        this.mAdapter.setSelectionMode(this.fromTransfer);
        if (this.fromTransfer) {
            this.bootomSend.setVisibility(0);
        }
        this.mAdapter.setOnItemActionListener(new MediaGroupAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(BaseGroupBean bean, int position) {
                if (VideoFolderActivity.this.fromTransfer) {
                    // The index passed on is this page's index joined to the row position, so
                    // index "1" and position 3 give "1_3".
                    VideoAlbumDetailActivity.startFromTransfer(VideoFolderActivity.this, (VideoGroupBean) bean, VideoFolderActivity.this.fromTransfer, VideoFolderActivity.this.fromTransferIndex + "_" + position);
                } else {
                    VideoAlbumDetailActivity.start(VideoFolderActivity.this, (VideoGroupBean) bean);
                }
            }

            @Override
            public void onEditModeToggled(View view, boolean longClicked) {
                // A long click hands the presenter a null selection and refreshes the bar. A plain
                // toggle while the title is in select state clears the selection instead.
                if (longClicked) {
                    if (VideoFolderActivity.this.mVideoSelectPresenter != null) {
                        VideoFolderActivity.this.mVideoSelectPresenter.transferSelected(null);
                    }
                    VideoFolderActivity.this.updateBottomBar();
                } else if (VideoFolderActivity.this.mSearchTitleView.isSelectState()) {
                    VideoFolderActivity.this.mVideoSelectPresenter.clearSelection();
                }
            }

            @Override
            public void onItemSelected(BaseGroupBean bean) {
                if (VideoFolderActivity.this.mVideoSelectPresenter != null) {
                    VideoFolderActivity.this.mVideoSelectPresenter.transferSelected(bean);
                }
                if (!VideoFolderActivity.this.fromTransfer) {
                    VideoFolderActivity.this.updateBottomBar();
                }
            }
        });
        this.mRecyclerView.setAdapter(this.mAdapter);
    }

    private void updateBottomBar() {
        // Does nothing in transfer mode, where the bar stays hidden. Otherwise the bar is shown,
        // with its icons disabled while zero files are selected.
        if (!this.fromTransfer) {
            if (this.mVideoSelectPresenter.getSelectedFiles().size() > 0) {
                this.bottomBar.setDisableIcon(false);
            } else {
                this.bottomBar.setDisableIcon(true);
            }
            this.bottomBar.setVisibility(0);
        }
    }

    @Override
    public void updateSendCount() {
        // Only redraws the rows. The title's send count is set separately by updateChecks.
        if (this.mAdapter != null) {
            this.mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Transfer mode leaves at once without logging. Otherwise back first leaves select state
        // by clearing the selection, and only a back outside select state logs the exit (code 1)
        // and closes.
        if (this.fromTransfer) {
            super.onBackPressed();
        } else if (this.mSearchTitleView.isSelectState()) {
            this.mVideoSelectPresenter.clearSelection();
        } else {
            VideoStatistics.logEventWithCode("c000_vedio_exit", 1);
            super.onBackPressed();
        }
    }

    @Override
    public void setActionsEnabled(boolean enabled) {
        // Ignored in transfer mode. Entering select state resets the title counter to 0 over the
        // presenter's total, for example "0/12". Because mAdapter is used without a check,
        // setGroups must have run before this is called outside transfer mode.
        if (!this.fromTransfer) {
            if (enabled) {
                this.mSearchTitleView.setSelectedCount("0/" + this.mVideoSelectPresenter.getTotalChildCount());
            }
            this.mSearchTitleView.setSelectState(enabled);
            this.bottomBar.setVisibility(enabled ? 0 : 8);
            this.mAdapter.setEditMode(enabled);
        }
    }

    @Override
    public void setSelectMode(int mode) {
        if (!this.fromTransfer) {
            this.mSearchTitleView.setSelectBtnResId(mode);
        }
    }

    @Override
    public void setSelectedCount(int count) {
        if (!this.fromTransfer) {
            // Shown as selected over total, so 3 of 12 gives "3/12".
            this.mSearchTitleView.setSelectedCount(count + "/" + this.mVideoSelectPresenter.getTotalChildCount());
        }
    }

    @Override
    public void openTransferProgress() {
        // statusView covers the content while a transfer is in progress, and showContent hides it
        // again.
        this.statusView.setVisibility(0);
    }

    @Override
    public void showContent() {
        this.statusView.setVisibility(8);
    }

    @Override
    public void updateChecks() {
        // Shows the result of loadChildrenList as text in the title's send counter, the same value
        // onCreate sets in transfer mode.
        this.mSearchTitleView.setSendCount(String.valueOf(TransferSelectionManager.getInstance().loadChildrenList()));
    }
}
