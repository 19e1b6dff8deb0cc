/*
 * Shows image folders in a grid or a list, where the user selects folders for copy, cut, delete
 * and other bottom-bar actions or, when opened from the transfer flow, picks items to send.
 * onCreate wires the views and listeners, then hands control to an ImageGroupPresenter, which
 * calls back through this class's view methods to toggle loading, deliver groups, update counts
 * and switch selection mode. The presenter holds the selection, and the activity only reads it to
 * fill the bottom bar and title counts. The inherited fromTransfer flag decides which controls are
 * shown.
 */
package com.my.file.free.function.image;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.my.file.free.R;
import com.my.file.free.function.brightestflashlightpro.lock.view.WrapContentLinearLayoutManager;
import com.my.file.free.function.filebrowser.FileBrowserActivity;
import com.my.file.free.function.image.subpage.ImageAlbumActivity;
import com.my.file.free.function.noad.NoAdDialogManager;
import com.my.file.free.function.search.view.SearchActivity;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.function.transfer.activity.SendBaseActivity;
import com.my.file.free.globaldata.bean.BaseGroupBean;
import com.my.file.free.globaldata.bean.ImageGroupBean;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.ui.widget.BottomOperateBar;
import com.my.file.free.ui.widget.CommonStatusView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ImageContract;
import unnamed.ImageGridAdapter;
import unnamed.ImageGroupPresenter;
import unnamed.PreferenceCache;

public class ImageFolderActivity extends SendBaseActivity implements ImageContract.ImageContractView {
    /**
     * Created with the activity, so it posts to the looper of the thread that builds the activity;
     * onDestroy clears it.
     */
    private final Handler noAdHandler = new Handler();

    private ProgressBar progressBar;

    private GridLayoutManager gridLayoutManager;

    private WrapContentLinearLayoutManager linearLayoutManager;

    private RecyclerView recyclerView;

    private SearchTitleView searchTitleView;

    private ImageGridAdapter imageAdapter;

    private BottomOperateBar bottomOperateBar;

    /**
     * Built in the field initializer with this activity as its view, so it exists before onCreate
     * runs.
     */
    private ImageGroupPresenter presenter = new ImageGroupPresenter(this);

    private CommonStatusView statusView;
    private View bottomSendView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_file);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        linearLayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The grid starts with three columns and is the layout shown first; the list manager is
        // used only after a mode switch.
        gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView = (RecyclerView) findViewById(R.id.folder_recycler_view);
        recyclerView.setLayoutManager(gridLayoutManager);
        searchTitleView = (SearchTitleView) findViewById(R.id.search_title);
        statusView = (CommonStatusView) findViewById(R.id.status_view);
        searchTitleView.setTitleName(this.getString(R.string.image_title));
        bottomSendView = findViewById(R.id.bootom_send);
        bottomOperateBar = (BottomOperateBar) findViewById(R.id.bob_bottom_operator);
        // In transfer mode, the send button starts the send, the title shows the current send
        // count and the operations bar stays hidden.
        if (fromTransfer) {
            findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSend();
                }
            });
            searchTitleView.setSendCount(String.valueOf(TransferSelectionManager.getInstance().loadChildrenList()));
            bottomOperateBar.setVisibility(View.GONE);
        }
        searchTitleView.setClickCallBack(new SearchTitleListener() {
            @Override
            public void onSearchClick() {
                if (fromTransfer) {
                    // Search opens in transfer mode with the same flag, or otherwise opens through
                    // the application context and logs the event.
                    SearchActivity.startFromTransfer(ImageFolderActivity.this, true, "0");
                } else {
                    SearchActivity.start(ImageFolderActivity.this.getApplicationContext(), 1);
                    ImageStatistics.logEvent("c000_pho_search");
                }
            }

            @Override
            public void onBackClick() {
                // Entrance 2 marks the title back button; the system back key logs the same event
                // with 1.
                ImageStatistics.logEvent("c000_pho_exit", 2);
                finish();
            }

            @Override
            public void onCancelSelectClick() {
                presenter.resetSelection();
            }

            @Override
            public void onSelectAllClick() {
                // Lets the presenter toggle the selection, then shows the bar either way and
                // enables its icons only when at least one file is selected.
                presenter.updateCheckState();
                if (presenter.getSelectedFiles().size() > 0) {
                    bottomOperateBar.setVisibility(View.VISIBLE);
                    bottomOperateBar.setDisableIcon(false);
                } else {
                    // nothing selected: keep the bar visible but disable its operations
                    bottomOperateBar.setVisibility(View.VISIBLE);
                    bottomOperateBar.setDisableIcon(true);
                }
            }

            @Override
            public void onMoreClick() {

            }

            @Override
            public void onLayoutModeChanged(boolean isGrid) {
                // Skipped until the groups have arrived; the adapter is set again after switching
                // the layout manager so that its items are rebound in the new mode.
                if (imageAdapter != null) {
                    recyclerView.setLayoutManager(isGrid ? gridLayoutManager : linearLayoutManager);
                    imageAdapter.setGridMode(isGrid);
                    recyclerView.setAdapter(imageAdapter);
                }
            }
        });
        bottomOperateBar.setListener(new BottomOperateBar.OperateBarListener() {

            @Override
            public ArrayList<File> getSelectedFiles() {
                return presenter.getSelectedFiles();
            }

            @Override
            public int getListType() {
                return 1;
            }

            @Override
            public Activity getActivity() {
                return ImageFolderActivity.this;
            }

            @Override
            public void onCopyStart() {
                FileBrowserActivity.start(ImageFolderActivity.this, "");
                presenter.onStart();
            }

            @Override
            public void onCutStart() {
                FileBrowserActivity.start(ImageFolderActivity.this, "");
                presenter.onStop();
            }

            @Override
            public void onDeleted() {
                presenter.onDestroyView();
            }

            @Override
            public void onRenamed() {
                presenter.onDetach();
            }

            @Override
            public void onCopied() {
                ImageStatistics.logEvent("c000_pho_copy");
            }

            @Override
            public void onCut() {
                ImageStatistics.logEvent("c000_pho_cut");
            }

            @Override
            public void onDeleteStart() {
                ImageStatistics.logEvent("c000_pho_delete");
            }

            @Override
            public void onMoreShown() {
                ImageStatistics.logEvent("c000_pho_more");
            }

            @Override
            public void onRenameStart() {
                ImageStatistics.logEvent("c000_pho_rename");
            }

            @Override
            public void onDetailStart() {
                ImageStatistics.logEvent("c000_pho_detail");
            }
        });
        // Runs last, after every view and listener is assigned, so that callbacks such as
        // setLoading or showImageGroups find their fields set.
        presenter.init(fromTransfer, fromTransferIndex);
        showNoAdDialog();
    }

    /**
     * Shows the no-ad dialog at most once while the stored flag persists, and only when the intent
     * asks for it.
     */
    public void showNoAdDialog() {
        boolean isShow = PreferenceCache.getInstance(this).getBoolean("SHOW_NOADDIALOG", false);
        boolean isNeedShowNoAd = getIntent().getBooleanExtra(NoAdDialogManager.needShowNoAdKey, false);
        if (!isShow && isNeedShowNoAd) {
            // The flag is stored before the post, so a second call, even before the dialog
            // appears, finds it set and schedules nothing.
            PreferenceCache.getInstance(this).putBoolean("SHOW_NOADDIALOG", true);
            // The dialog appears after a one-second delay; onDestroy removes this runnable if the
            // activity goes away first.
            noAdHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    new NoAdDialogManager().showDialog(ImageFolderActivity.this);
                }
            }, 1000);
        }

    }

    @Override
    protected void onDestroy() {
        // Drops any pending dialog runnable so it never runs against a destroyed activity.
        noAdHandler.removeCallbacksAndMessages(null);
        if (imageAdapter != null) {
            imageAdapter.refresh();
        }
        // The presenter is released before super.onDestroy, while the activity is still intact.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void setLoading(boolean loading) {
        // Loading and the list are mutually exclusive: exactly one of the two views is visible.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showImageGroups(List<ImageGroupBean> list) {
        // Each call builds a new adapter, replacing any earlier one along with its listener;
        // selection mode is on only in transfer mode.
        imageAdapter = new ImageGridAdapter(list);
        imageAdapter.setSelectionMode(fromTransfer);
        if (fromTransfer) {
            bottomSendView.setVisibility(View.VISIBLE);
        }
        imageAdapter.setItemListener(new ImageGridAdapter.ImageItemListener() {

            @Override
            public void onLongPress(View v, boolean selection) {
                // A long press that enters selection passes -1 with no bean to the presenter and
                // then shows the bar; a long press that leaves it clears the selection if the
                // title is in select mode.
                if (selection) {
                    if (presenter != null) {
                        presenter.transferSelected(-1, null);
                    }
                    refreshBottomBar();

                } else {
                    if (searchTitleView.isSelectMode()) {
                        presenter.resetSelection();
                    }
                }
            }

            @Override
            public void onItemClick(BaseGroupBean item, int index) {

                if (fromTransfer) {
                    // The transfer index joins the outer index and the position with an
                    // underscore, so outer index 2 and item 5 give "2_5".
                    String selectIndex = fromTransferIndex + "_" + index;
                    ImageAlbumActivity.startFromTransfer(ImageFolderActivity.this, (ImageGroupBean) item, fromTransfer, selectIndex);
                } else {
                    ImageAlbumActivity.start(ImageFolderActivity.this, (ImageGroupBean) item);
                }
            }

            @Override
            public void onItemSelected(int index, BaseGroupBean bean) {
                if (presenter != null) {
                    presenter.transferSelected(index, bean);
                }
                // Outside transfer mode the bar is refreshed after each selection; in transfer
                // mode it stays hidden.
                if(!fromTransfer)
                refreshBottomBar();

            }
        });
        recyclerView.setAdapter(imageAdapter);

    }

    /**
     * Always shows the bar and disables its icons when nothing is selected.
     */
    private void refreshBottomBar() {
        if (presenter.getSelectedFiles().size() > 0) {
            bottomOperateBar.setDisableIcon(false);
        } else {
            bottomOperateBar.setDisableIcon(true);
        }
        bottomOperateBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshList() {
        if (imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onPause();
    }

    @Override
    public void onBackPressed() {
        // While selecting, back clears the selection instead of leaving the screen.
        if (searchTitleView.isSelectMode()) {
            presenter.resetSelection();
        } else {
            ImageStatistics.logEvent("c000_pho_exit", 1);
            super.onBackPressed();
        }
    }

    @Override
    public void setActionEnabled(boolean enable) {
        // Has no effect in transfer mode. Otherwise it needs imageAdapter to exist, because it
        // calls the adapter without a null check.
        if (!fromTransfer) {
            if (enable) {
                // Entering select mode resets the title count to zero of the total, for example
                // "0/12".
                searchTitleView.setSelectedCount("0/" + presenter.getTotalCount());
            }
            searchTitleView.setSelectMode(enable);
            imageAdapter.setMultiSelect(enable);
            bottomOperateBar.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showSelectedCount(int count) {
        if (!fromTransfer) {
            searchTitleView.setSelectBtnResId(count);
        }
    }


    @Override
    public void setSelectAllState(int count) {
        if (!fromTransfer) {
            // The count shows as selected over total, so 3 of 12 shows as "3/12".
            searchTitleView.setSelectedCount(count + "/" + presenter.getTotalCount());
        }
    }

    @Override
    public void showErrorView() {
        // Only shows the status view; openTransferProgress is the call that hides it again.
        statusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void openTransferProgress() {
        statusView.setVisibility(View.GONE);
    }

    @Override
    public void updateSendCount() {
        // Reads the same count source used in onCreate, so the title stays in step after each
        // change.
        searchTitleView.setSendCount("" + TransferSelectionManager.getInstance().loadChildrenList());
    }

}
