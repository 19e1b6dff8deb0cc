/*
 * Shows one image group as a grid or list, in either a file-management mode with select, sort and
 * a bottom operation bar, or a transfer mode where picks feed the shared transfer selection and a
 * send button. The group arrives through a static field set by the start methods; the constructor
 * builds the presenter, and onCreate wires the views and ends with presenter.load, which calls
 * back setLoading and showGroup. Adapter events go to the presenter, which recomputes the
 * selection and drives the title, bottom bar and list through the AlbumView methods. In transfer
 * mode the activity also listens on the app event bus for SelectionState posts and re-syncs the
 * list from TransferSelectionManager.
 */
package com.my.file.free.function.image.subpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.brightestflashlightpro.lock.view.WrapContentGirdLayoutManager;
import com.my.file.free.function.brightestflashlightpro.lock.view.WrapContentLinearLayoutManager;
import com.my.file.free.function.filebrowser.FileBrowserActivity;
import com.my.file.free.function.filesort.FileSortUtils;
import com.my.file.free.function.image.ImageStatistics;
import com.my.file.free.function.recent.RecentImageActivity;
import com.my.file.free.function.search.view.SearchActivity;
import com.my.file.free.function.transfer.SelectionState;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.function.transfer.activity.SendBaseActivity;
import com.my.file.free.globaldata.bean.ImageGroupBean;
import com.my.file.free.ui.dialog.SortDialog;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.ui.widget.BottomOperateBar;
import com.my.file.free.ui.widget.CommonLoadingView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageAlbumActivity extends SendBaseActivity implements AlbumContract.AlbumView {
    /**
     * The group is handed over here rather than in the Intent, so the activity shows whichever
     * group the most recent start call stored.
     */
    private static ImageGroupBean currentGroup;
    private ImageAlbumPresenter presenter;
    private SearchTitleView titleView;
    private RecyclerView recyclerView;
    private CommonLoadingView loadingView;
    private BottomOperateBar bottomBar;
    private ImageGridAdapter adapter;
    private View sendContainer;
    /**
     * Holds the four-column grid manager, which matches the four cells per row that the adapter
     * sizes in grid mode.
     */
    private LinearLayoutManager gridLayoutManager;
    private WrapContentLinearLayoutManager listLayoutManager;
    /**
     * Sort code last applied; 9 is date descending, the same newest-first order the presenter
     * applies on load.
     */
    private int sortType = 9;

    /**
     * Outside an Activity context there is no task to join, so FLAG_ACTIVITY_NEW_TASK is added
     * before starting.
     */
    public static void start(Context context, ImageGroupBean bean) {
        currentGroup = bean;
        Intent intent = new Intent(context, ImageAlbumActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as start, but also puts the transfer flag and transfer index as extras.
     */
    public static void startFromTransfer(Context context, ImageGroupBean bean, boolean fromTransfer, String fromTransferIndex) {
        currentGroup = bean;
        Intent intent = new Intent(context, ImageAlbumActivity.class);
        intent.putExtra("from_transfer", fromTransfer);
        intent.putExtra("from_transfer_index", fromTransferIndex);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The presenter exists before onCreate and keeps this activity as its view for all later
     * callbacks.
     */
    public ImageAlbumActivity() {
        presenter = new ImageAlbumPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_image_file);

        // Must be found before presenter.load, which calls setLoading and dereferences it.
        loadingView = findViewById(R.id.loading);
        // Registration happens only in transfer mode; onDestroy unregisters under the same
        // condition, so the two stay paired.
        if (fromTransfer) {
            TheApplication.getEventBus().register(this);
        }
        listLayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        gridLayoutManager = new WrapContentGirdLayoutManager(this, 4);

        recyclerView = findViewById(R.id.folder_recycler_view);
        recyclerView.setLayoutManager(gridLayoutManager);


        titleView = findViewById(R.id.search_title);
        titleView.setTitleName(getString(R.string.image_title));
        if (!fromTransfer) {
            titleView.setSortVisibility(true);
        }
        sendContainer = findViewById(R.id.bootom_send);
        bottomBar = findViewById(R.id.bob_bottom_operator);
        if (fromTransfer) {
            // In transfer mode the selection is sent through the inherited startSend and the file
            // bottom bar is hidden.
            findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startSend();
                }
            });
            // Seeds the title's send count from the shared manager before any item is touched.
            titleView.setSendCount(String.valueOf(TransferSelectionManager.getInstance().loadChildrenList()));
            bottomBar.setVisibility(View.GONE);

        }
        titleView.setClickCallBack(new SearchTitleListener() {
            @Override
            public void onSearchClick() {
                if (fromTransfer) {
                    SearchActivity.startFromTransfer(ImageAlbumActivity.this, true, fromTransferIndex);
                } else {
                    SearchActivity.start(getApplicationContext(), 6);
                    ImageStatistics.logEvent("c000_pho_search");
                }
            }

            @Override
            public void onBackClick() {
                ImageStatistics.logEvent("c000_pho_exit", 2);
                finish();
            }

            @Override
            public void onCancelClick() {
                presenter.clearSelection();

            }

            @Override
            public void onSelectAllClick() {
                presenter.toggleSelectAll();
                if (presenter.getSelectedFiles().size() > 0) {
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBar.setDisableIcon(false);
                } else {
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBar.setDisableIcon(true);
                }
            }

            @Override
            public void onSortClick() {
                showSortDialog();
            }

            @Override
            public void onLayoutModeChanged(boolean ts) {
                super.onLayoutModeChanged(ts);
                recyclerView.setLayoutManager(ts ? gridLayoutManager : listLayoutManager);
                adapter.setGridMode(ts);
                recyclerView.setAdapter(adapter);
            }
        });
        bottomBar.setListener(new BottomOperateBar.OperateBarListener() {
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
                return ImageAlbumActivity.this;
            }

            @Override
            public void onCopyStart() {
                FileBrowserActivity.start(ImageAlbumActivity.this, "");
                presenter.onCopyPicked();

            }

            @Override
            public void onCutStart() {
                FileBrowserActivity.start(ImageAlbumActivity.this, "");
                presenter.onMovePicked();
            }

            @Override
            public void onRenamed() {
                presenter.onRenamePicked();
            }

            @Override
            public void onDeleted() {
                presenter.onDetailPicked();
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
        // Called last because it calls back showGroup, which needs recyclerView, sendContainer and
        // titleView already found.
        presenter.load(currentGroup, fromTransfer, fromTransferIndex);
    }

    /**
     * Sort codes 4 to 7 are name, date, size and type ascending; 8 to 11 are the same keys
     * descending.
     */
    public void showSortDialog() {
        new SortDialog(this, sortType, new SortDialog.OnSortSelectedListener() {
            @Override
            public void onSortSelected(int type) {
                ImageGroupBean second = adapter.getGroup();
                // With no group or no children nothing is sorted and sortType stays unchanged, so
                // the dialog reopens on the previous choice.
                if (second == null) {
                    return;
                }
                // The list from getChildren is sorted in place; the adapter reads the same
                // getChildren list, so notifyDataSetChanged shows the new order.
                List children = second.getChildren();
                if (children == null) {
                    return;
                }
                sortType = type;
                // A code outside 4 to 11 matches no case: the order stays as it was but sortType
                // still records it.
                switch (type) {
                    case 4:
                        FileSortUtils.sortByName(children, FileSortUtils.SortType.ASC);
                        break;
                    case 5:
                        FileSortUtils.sortByDate(children, FileSortUtils.SortType.ASC);
                        break;
                    case 6:
                        FileSortUtils.sortBySize(children, FileSortUtils.SortType.ASC);
                        break;
                    case 7:
                        FileSortUtils.sortByType(children, FileSortUtils.SortType.ASC);
                        break;
                    case 8:
                        FileSortUtils.sortByName(children, FileSortUtils.SortType.DESC);
                        break;
                    case 9:
                        FileSortUtils.sortByDate(children, FileSortUtils.SortType.DESC);
                        break;
                    case 10:
                        FileSortUtils.sortBySize(children, FileSortUtils.SortType.DESC);
                        break;
                    case 11:
                        FileSortUtils.sortByType(children, FileSortUtils.SortType.DESC);
                        break;
                }
                adapter.notifyDataSetChanged();
            }
        }).show();
    }

    /**
     * Runs on the main thread because it touches the list and title; only posts whose enabled flag
     * is set make the presenter re-read selection state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateSize(SelectionState state) {
        if (state.enabled) {
            presenter.refreshSelection();

        }
    }

    @Override
    protected void onDestroy() {
        // The presenter listener is removed here so data changes no longer reach this destroyed
        // view.
        if (adapter != null) {
            adapter.onReset();
        }
        if (fromTransfer) {
            TheApplication.getEventBus().unregister(this);
        }
        presenter.unregister();
        super.onDestroy();
    }

    /**
     * The loading view and the list are shown one at a time.
     */
    @Override
    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(!loading ? View.VISIBLE : View.GONE);
        if (loading) {
            loadingView.show();
        } else {
            loadingView.hide();
        }
    }

    @Override
    public void showGroup(ImageGroupBean second) {
        // A new adapter is built on each call, so any selection mode held by the previous adapter
        // is lost.
        adapter = new ImageGridAdapter(second);
        adapter.setTransferMode(fromTransfer);
        if (fromTransfer) {
            sendContainer.setVisibility(View.VISIBLE);
        }
        adapter.setItemListener(new ImageGridAdapter.ItemListener() {
            @Override
            public void onItemLongPress(View view, boolean isSelectMode) {
                if (isSelectMode) {
                    if (presenter != null) {
                        presenter.sendSelected();
                    }
                    openTransferProgress();
                } else {
                    if (titleView.isSelectMode()) {
                        presenter.clearSelection();
                    }
                }

            }

            @Override
            public void onItemClick(ImageGroupBean second, int position) {
                // In transfer mode this is also the only action on a cell click, because the
                // adapter sends transfer-mode clicks here and handles picking through the
                // checkbox.
                RecentImageActivity.start(ImageAlbumActivity.this, second, position, fromTransfer);
            }

            @Override
            public void onSelectionChanged() {
                if (presenter != null) {
                    presenter.sendSelected();
                }
                if (!fromTransfer) {
                    openTransferProgress();

                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only acts outside transfer mode: it shows the bottom bar and disables its icons when the
     * selected list is empty.
     */
    private void openTransferProgress() {
        if (!fromTransfer) {
            if (presenter.getSelectedFiles().size() > 0) {
                bottomBar.setDisableIcon(false);
            } else {

                bottomBar.setDisableIcon(true);
            }
            bottomBar.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Outside transfer mode a first back press while selecting only clears the selection; the next
     * one logs the exit with 1, where the title back button logs 2.
     */
    @Override
    public void onBackPressed() {
        if (fromTransfer) {
            super.onBackPressed();
        } else {
            if (titleView.isSelectMode()) {
                presenter.clearSelection();
            } else {
                ImageStatistics.logEvent("c000_pho_exit", 1);
                super.onBackPressed();
            }
        }
    }

    @Override
    public void setEditMode(boolean editMode) {
        if (!fromTransfer) {
            if (editMode) {
                titleView.setSelectedCount("0" + "/" + presenter.getTotalCount());
            }
            titleView.setSelectMode(editMode);
            adapter.setSelectMode(editMode);
            bottomBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The presenter passes 0 when nothing is selected, 1 when some are and 2 when all are.
     */
    @Override
    public void setSelectBtnResId(int res) {
        if (!fromTransfer) {
            titleView.setSelectBtnResId(res);
        }
    }

    @Override
    public void updateSelectedCount(int count) {
        if (!fromTransfer) {
            titleView.setSelectedCount(count + "/" + presenter.getTotalCount());
        }
    }

    @Override
    public void updateSendCount() {
        titleView.setSendCount("" + TransferSelectionManager.getInstance().loadChildrenList());
    }
}
