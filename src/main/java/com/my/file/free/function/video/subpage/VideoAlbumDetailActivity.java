/*
 * Shows the videos of one group, starting as a 4-column grid, and lets the user sort, select and
 * open them or act on them through a bottom operations bar. The group is handed over through a
 * static field that the start methods set and onCreate reads, where VideoSubPresenter.load begins.
 * The presenter reports back through the VideoAlbumView callbacks. The adapter built in
 * showAlbumContent passes item actions to the presenter and to openFile. In transfer mode the page
 * acts as a send picker: the bar is hidden, a send button appears, select-mode callbacks do
 * nothing, and SelectionState events reaching updateSize trigger presenter refreshes.
 */
package com.my.file.free.function.video.subpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.filebrowser.FileBrowserActivity;
import com.my.file.free.function.filesort.FileSortUtils;
import com.my.file.free.function.image.modle.ImageModel;
import com.my.file.free.function.recent.RecentImageActivity;
import com.my.file.free.function.search.view.SearchActivity;
import com.my.file.free.function.transfer.activity.SendBaseActivity;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.function.transfer.SelectionState;
import com.my.file.free.function.txtpreview.TxtPreviewActivity;
import com.my.file.free.function.video.VideoStatistics;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.VideoGroupBean;
import com.my.file.free.ui.dialog.SortDialog;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.ui.widget.BottomOperateBar;
import com.my.file.free.ui.widget.CommonLoadingView;
import com.my.file.free.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoAlbumDetailActivity extends SendBaseActivity implements VideoAlbumContract.VideoAlbumView {
    /**
     * Static hand-off for the group to show. The start methods set it just before launching, and
     * onCreate passes whatever it holds at that moment to the presenter, so the latest call wins.
     */
    private static VideoGroupBean currentGroup;
    private BottomOperateBar bottomBar;
    private GridLayoutManager mGridManager;
    private LinearLayoutManager mLayoutManager;
    private VideoSubAdapter mVideoSubAdapter;
    private VideoSubPresenter mVideoSubPresenter = new VideoSubPresenter(this);
    private CommonLoadingView loadingView;
    private View bottomSend;
    private RecyclerView mRecyclerView;
    private SearchTitleView mSearchTitleView;
    /**
     * Starting sort choice is 9, which the sort switch maps to date descending. The dialog also
     * preselects it until the user picks another.
     */
    private int mSortType = 9;

    public static void start(Context context, VideoGroupBean videoGroupBean) {
        currentGroup = videoGroupBean;
        Intent intent = new Intent(context, VideoAlbumDetailActivity.class);
        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is
        // started from a context that is not an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(268435456);
        }
        context.startActivity(intent);
    }

    /**
     * Same as start, but adds the transfer flag and index as the "from_transfer" and
     * "from_transfer_index" extras.
     */
    public static void startFromTransfer(Context context, VideoGroupBean videoGroupBean, boolean fromTransfer, String fromTransferIndex) {
        currentGroup = videoGroupBean;
        Intent intent = new Intent(context, VideoAlbumDetailActivity.class);
        intent.putExtra("from_transfer", fromTransfer);
        intent.putExtra("from_transfer_index", fromTransferIndex);
        if (!(context instanceof Activity)) {
            intent.addFlags(268435456);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_sub_file);
        this.loadingView = (CommonLoadingView) findViewById(R.id.loading);
        // In transfer mode the page registers with TheApplication so updateSize receives
        // SelectionState events. onDestroy unregisters under the same condition.
        if (this.fromTransfer) {
            TheApplication.getInstance().register(this);
        }
        this.mLayoutManager = new LinearLayoutManager(this, 1, false);
        this.mGridManager = new GridLayoutManager(this, 4);
        this.mRecyclerView = (RecyclerView) findViewById(R.id.folder_recycler_view);
        this.mRecyclerView.setLayoutManager(this.mGridManager);
        this.mSearchTitleView = (SearchTitleView) findViewById(R.id.search_title);
        this.mSearchTitleView.setTitleName(getString(R.string.video_title));
        this.bottomBar = (BottomOperateBar) findViewById(R.id.bob_bottom_operator);
        this.bottomSend = findViewById(R.id.bootom_send);
        // Transfer mode wires the send button, shows the send count and hides the operations bar.
        // Only normal mode turns the sort button on.
        if (this.fromTransfer) {
            findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoAlbumDetailActivity.this.startSend();
                }
            });
            this.mSearchTitleView.setSendCount(String.valueOf(TransferSelectionManager.getInstance().loadChildrenList()));
            this.bottomBar.setVisibility(8);
        } else {
            this.mSearchTitleView.setSortVisibility(true);
        }
        this.mSearchTitleView.setClickCallBack(new SearchTitleListener() {
            @Override
            public void onSearchClick() {
                if (VideoAlbumDetailActivity.this.fromTransfer) {
                    // In transfer mode, search carries this page's own transfer index and no event
                    // is logged.
                    SearchActivity.startFromTransfer(VideoAlbumDetailActivity.this, true, VideoAlbumDetailActivity.this.fromTransferIndex);
                    return;
                }
                SearchActivity.start(VideoAlbumDetailActivity.this.getApplicationContext(), 6);
                VideoStatistics.logEvent("c000_vedio_search");
            }

            @Override
            public void onBackClick() {
                VideoStatistics.logEventWithCode("c000_vedio_exit", 2);
                VideoAlbumDetailActivity.this.finish();
            }

            @Override
            public void onCancelClick() {
                VideoAlbumDetailActivity.this.mVideoSubPresenter.deselectAll();
            }

            @Override
            public void onSelectAllClick() {
                // After toggling, the bar is always visible. Its icons are enabled only if at
                // least one file is still selected, so toggling everything off leaves a visible
                // bar with disabled icons.
                VideoAlbumDetailActivity.this.mVideoSubPresenter.toggleSelectAll();
                if (VideoAlbumDetailActivity.this.mVideoSubPresenter.getSelectedFiles().size() > 0) {
                    VideoAlbumDetailActivity.this.bottomBar.setVisibility(0);
                    VideoAlbumDetailActivity.this.bottomBar.setDisableIcon(false);
                    return;
                }
                VideoAlbumDetailActivity.this.bottomBar.setVisibility(0);
                VideoAlbumDetailActivity.this.bottomBar.setDisableIcon(true);
            }

            @Override
            public void onLayoutSwitch(boolean isGridMode) {
                // Setting the adapter again after setGridMode makes RecyclerView discard its view
                // holders, so rows are rebuilt for the new mode. Without an adapter only the
                // layout manager changes.
                VideoAlbumDetailActivity.this.mRecyclerView.setLayoutManager(isGridMode ? VideoAlbumDetailActivity.this.mGridManager : VideoAlbumDetailActivity.this.mLayoutManager);
                if (VideoAlbumDetailActivity.this.mVideoSubAdapter != null) {
                    VideoAlbumDetailActivity.this.mVideoSubAdapter.setGridMode(isGridMode);
                    VideoAlbumDetailActivity.this.mRecyclerView.setAdapter(VideoAlbumDetailActivity.this.mVideoSubAdapter);
                }
            }

            @Override
            public void onSortClick() {
                VideoAlbumDetailActivity.this.showSortDialog();
            }
        });
        // Copy and cut open FileBrowserActivity with an empty path. Bar events map to presenter
        // calls as copy to onStart, cut to onStop, rename to onPageShow and delete to onPageHide.
        // The rest only log statistics.
        this.bottomBar.setListener(new BottomOperateBar.OperateBarListener() {
            @Override
            public ArrayList<File> getSelectedFiles() {
                return VideoAlbumDetailActivity.this.mVideoSubPresenter.getSelectedFiles();
            }

            @Override
            public int getListType() {
                return 2;
            }

            @Override
            public Activity getActivity() {
                return VideoAlbumDetailActivity.this;
            }

            @Override
            public void onCopyStart() {
                FileBrowserActivity.start(VideoAlbumDetailActivity.this, "");
                VideoAlbumDetailActivity.this.mVideoSubPresenter.onStart();
            }

            @Override
            public void onCutStart() {
                FileBrowserActivity.start(VideoAlbumDetailActivity.this, "");
                VideoAlbumDetailActivity.this.mVideoSubPresenter.onStop();
            }

            @Override
            public void onRenamed() {
                VideoAlbumDetailActivity.this.mVideoSubPresenter.onPageShow();
            }

            @Override
            public void onDeleted() {
                VideoAlbumDetailActivity.this.mVideoSubPresenter.onPageHide();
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
        // Loading starts last, after every view and listener exists, with the group stored by the
        // start methods, so any view callback it triggers finds every field set.
        this.mVideoSubPresenter.load(currentGroup, this.fromTransfer, this.fromTransferIndex);
    }

    /**
     * Opens the sort dialog with the current choice selected. A pick is stored in mSortType. If an
     * adapter with children exists, its group's children list is sorted in place and the rows are
     * redrawn.
     */
    private void showSortDialog() {
        new SortDialog(this, this.mSortType, new SortDialog.OnSortSelectedListener() {
            @Override
            public void onSortSelected(int sortType) {
                // Stored before the null checks, so the choice carries over to the next dialog
                // even when nothing has loaded yet.
                VideoAlbumDetailActivity.this.mSortType = sortType;
                VideoGroupBean videoGroupBean = VideoAlbumDetailActivity.this.mVideoSubAdapter != null ? VideoAlbumDetailActivity.this.mVideoSubAdapter.getVideoGroup() : null;
                if (videoGroupBean != null) {
                    List<BaseDataBean> list = videoGroupBean.getChildren();
                    if (list != null) {
                        // Sort types 4-7 sort ascending, 8-11 the same keys descending.
                        switch (sortType) {
                            case 4:
                                FileSortUtils.sortByName(list, FileSortUtils.SortType.ASC);
                                break;
                            case 5:
                                FileSortUtils.sortByDate(list, FileSortUtils.SortType.ASC);
                                break;
                            case 6:
                                FileSortUtils.sortByType(list, FileSortUtils.SortType.ASC);
                                break;
                            case 7:
                                FileSortUtils.sortBySize(list, FileSortUtils.SortType.ASC);
                                break;
                            case 8:
                                FileSortUtils.sortByName(list, FileSortUtils.SortType.DESC);
                                break;
                            case 9:
                                FileSortUtils.sortByDate(list, FileSortUtils.SortType.DESC);
                                break;
                            case 10:
                                FileSortUtils.sortByType(list, FileSortUtils.SortType.DESC);
                                break;
                            case 11:
                                FileSortUtils.sortBySize(list, FileSortUtils.SortType.DESC);
                                break;
                        }
                        // Runs for any sort type, including one outside 4 to 11, which leaves the
                        // order unchanged. Picking 6, for example, reorders by type ascending
                        // before this redraw.
                        VideoAlbumDetailActivity.this.mVideoSubAdapter.notifyDataSetChanged();
                    }
                }
            }
        }).show();
    }

    /**
     * ThreadMode.MAIN delivers the events on the main thread, so the presenter refresh can touch
     * views. Events with enabled false are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateSize(SelectionState bean) {
        if (bean.enabled) {
            this.mVideoSubPresenter.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        // The adapter's selection is refreshed before the event subscription and the presenter
        // listener are removed. If the content never loaded, there is no adapter to refresh.
        if (this.mVideoSubAdapter != null) {
            this.mVideoSubAdapter.refreshSelection();
        }
        if (this.fromTransfer) {
            TheApplication.getInstance().unregister(this);
        }
        this.mVideoSubPresenter.unregisterListener();
        super.onDestroy();
    }

    @Override
    public void showLoading(boolean isLoading) {
        // The loading view and the list swap visibility (0 is VISIBLE, 8 is GONE), and the loading
        // view's show or hide is called to match.
        this.loadingView.setVisibility(isLoading ? 0 : 8);
        this.mRecyclerView.setVisibility(!isLoading ? 0 : 8);
        if (isLoading) {
            this.loadingView.show();
        } else {
            this.loadingView.hide();
        }
    }

    @Override
    public void showAlbumContent(VideoGroupBean bean) {
        // A null group is ignored and any earlier adapter stays in place. Otherwise each call
        // builds a new adapter, with setSelectionLocked given the transfer flag.
        if (bean != null) {
            this.mVideoSubAdapter = new VideoSubAdapter(bean);
            this.mVideoSubAdapter.setSelectionLocked(this.fromTransfer);
            if (this.fromTransfer) {
                this.bottomSend.setVisibility(0);
            }
            this.mVideoSubAdapter.setListener(new VideoSubAdapter.OnItemActionListener() {
                @Override
                public void onSelectionChanged() {
                    // The change is committed to the presenter before updateBottomBar, so the bar
                    // is judged after the presenter has seen it.
                    if (VideoAlbumDetailActivity.this.mVideoSubPresenter != null) {
                        VideoAlbumDetailActivity.this.mVideoSubPresenter.commitSelection();
                    }
                    if (!VideoAlbumDetailActivity.this.fromTransfer) {
                        VideoAlbumDetailActivity.this.updateBottomBar();
                    }
                }

                @Override
                public void onItemClick(VideoGroupBean root, int position) {
                    // position indexes the group's children, and that child is handed to openFile.
                    VideoAlbumDetailActivity.this.openFile(root.getChild(position));
                }

                @Override
                public void onLongPress(View view, boolean longClicked) {
                    // A long press commits the selection and refreshes the bar. A plain toggle
                    // while in select state deselects everything.
                    if (longClicked) {
                        if (VideoAlbumDetailActivity.this.mVideoSubPresenter != null) {
                            VideoAlbumDetailActivity.this.mVideoSubPresenter.commitSelection();
                        }
                        VideoAlbumDetailActivity.this.updateBottomBar();
                    } else if (VideoAlbumDetailActivity.this.mSearchTitleView.isSelectState()) {
                        VideoAlbumDetailActivity.this.mVideoSubPresenter.deselectAll();
                    }
                }
            });
            this.mRecyclerView.setAdapter(this.mVideoSubAdapter);
        }
    }

    private void updateBottomBar() {
        // Does nothing in transfer mode. Otherwise the bar is shown, with its icons disabled while
        // no file is selected.
        if (!this.fromTransfer) {
            if (this.mVideoSubPresenter.getSelectedFiles().size() > 0) {
                this.bottomBar.setDisableIcon(false);
            } else {
                this.bottomBar.setDisableIcon(true);
            }
            this.bottomBar.setVisibility(0);
        }
    }

    @Override
    public void refreshList() {
        // Redraws rows only once content has loaded. Before that there is no adapter.
        if (this.mVideoSubAdapter != null) {
            this.mVideoSubAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Transfer mode exits without logging. Otherwise back first leaves select state, and only
        // a back outside it logs the exit with code 1, while the title back button logs code 2.
        if (this.fromTransfer) {
            super.onBackPressed();
        } else if (this.mSearchTitleView.isSelectState()) {
            this.mVideoSubPresenter.deselectAll();
        } else {
            VideoStatistics.logEventWithCode("c000_vedio_exit", 1);
            super.onBackPressed();
        }
    }

    @Override
    public void setSelectMode(boolean isOpen) {
        // Ignored in transfer mode. Opening resets the counter to 0 over the presenter's item
        // count, for example "0/20". The title, adapter and bar are each updated only if present.
        if (!this.fromTransfer) {
            if (isOpen) {
                this.mSearchTitleView.setSelectedCount("0/" + this.mVideoSubPresenter.getItemCount());
            }
            if (this.mSearchTitleView != null) {
                this.mSearchTitleView.setSelectState(isOpen);
            }
            if (this.mVideoSubAdapter != null) {
                this.mVideoSubAdapter.setSelectMode(isOpen);
            }
            if (this.bottomBar != null) {
                this.bottomBar.setVisibility(isOpen ? 0 : 8);
            }
        }
    }

    @Override
    public void setSelectButtonRes(int type) {
        if (!this.fromTransfer) {
            this.mSearchTitleView.setSelectBtnResId(type);
        }
    }

    @Override
    public void showSelectedCount(int count) {
        if (!this.fromTransfer) {
            // Selected over total, so 5 of 20 shows "5/20".
            this.mSearchTitleView.setSelectedCount(count + "/" + this.mVideoSubPresenter.getItemCount());
        }
    }

    @Override
    public void updateSendCount() {
        // Updates only the title's send counter, in every mode.
        this.mSearchTitleView.setSendCount(String.valueOf(TransferSelectionManager.getInstance().loadChildrenList()));
    }

    /**
     * Chooses how to open a file from the document type id of its name. Id 1 goes to
     * RecentImageActivity, id 5 to the text preview or an external app, and anything else to an
     * external app.
     */
    public void openFile(BaseDataBean bean) {
        switch (FileUtils.getDocumentTypeId(bean.fileName)) {
            case 1:
                ArrayList<ImageModel> arrayList = new ArrayList<>();
                // A one-item list starting at index 0 opens just this file.
                arrayList.add(new ImageModel(bean.fullPath, 0, false, 0));
                if (arrayList.size() > 0) {
                    RecentImageActivity.start(this, arrayList, 0);
                    return;
                }
                return;
            case 5:
                // Small text files open in the built-in preview.
                if (bean.size <= 1048576) {
                    Intent intent = new Intent(this, TxtPreviewActivity.class);
                    intent.putExtra("target_doc_path", bean.fullPath);
                    startActivity(intent);
                    return;
                }
                Intent viewIntent = FileUtils.getViewIntent(bean.fullPath);
                // When the intent is missing or no installed app resolves it, a short no-app toast
                // is shown instead, since starting an unresolvable intent throws
                // ActivityNotFoundException.
                if (viewIntent == null || viewIntent.resolveActivity(getPackageManager()) == null) {
                    Toast.makeText(getApplicationContext(), R.string.no_app_open_file, 0).show();
                    return;
                } else {
                    startActivity(viewIntent);
                    return;
                }
            default:
                // Same path as large text files: the external view intent, or the no-app toast
                // when nothing can handle it.
                Intent viewIntent2 = FileUtils.getViewIntent(bean.fullPath);
                if (viewIntent2 == null || viewIntent2.resolveActivity(getPackageManager()) == null) {
                    Toast.makeText(getApplicationContext(), R.string.no_app_open_file, 0).show();
                    return;
                } else {
                    startActivity(viewIntent2);
                    return;
                }
        }
    }
}
