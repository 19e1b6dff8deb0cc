/*
 * Shows the tracks of one music group, handed over through a static field, in a four-column grid
 * or a list. The user can sort, select, copy, cut, delete, rename and open the files. A
 * MusicGroupPresenter built with this activity receives the group in presenter.bind at the end of
 * onCreate. It answers through the AlbumDetailContract.AlbumDetailView methods, and showAlbum
 * builds the adapter whose item events go back to the presenter. In transfer mode the screen also
 * listens on the event bus for selection state, shows a send bar and skips select-mode UI. Files
 * open in an image viewer, a text preview or an outside app, depending on their type id.
 */
package com.my.file.free.function.music.subpage;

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
import com.my.file.free.function.music.MusicStatistics;
import com.my.file.free.function.recent.RecentImageActivity;
import com.my.file.free.function.search.view.SearchActivity;
import com.my.file.free.function.transfer.activity.SendBaseActivity;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.function.transfer.SelectionState;
import com.my.file.free.function.txtpreview.TxtPreviewActivity;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.MusicGroupBean;
import com.my.file.free.ui.dialog.SortDialog;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.ui.widget.BottomOperateBar;
import com.my.file.free.ui.widget.CommonLoadingView;
import com.my.file.free.util.FileUtils;
import com.my.file.free.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicAlbumDetailActivity extends SendBaseActivity implements AlbumDetailContract.AlbumDetailView {

    /**
     * Static hand-off: start and startFromTransfer write it just before launching, and onCreate
     * reads it. It is shared by every instance, so the latest launch wins.
     */
    private static MusicGroupBean currentAlbum;

    private CommonLoadingView loadingView;
    private RecyclerView recyclerView;
    private MusicGroupAdapter adapter;
    private MusicGroupPresenter presenter = new MusicGroupPresenter(this);
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;

    private SearchTitleView titleView;
    private BottomOperateBar bottomBar = null;
    private View sendBar;

    /**
     * The current sort choice, passed to the dialog as its preselection; by the switch below, the
     * default 9 sorts by date descending.
     */
    private int sortType = 9;

    public static void start(Context context, MusicGroupBean album) {
        currentAlbum = album;
        Intent intent = new Intent(context, MusicAlbumDetailActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startFromTransfer(Context context, MusicGroupBean album, boolean fromTransfer, String position) {
        currentAlbum = album;
        Intent intent = new Intent(context, MusicAlbumDetailActivity.class);
        // Carries the transfer flag and the position string, for example "1_2" from the folder
        // screen, as extras.
        intent.putExtra("from_transfer", fromTransfer);
        intent.putExtra("from_transfer_index", position);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Runs on the main thread for each posted SelectionState while registered, which happens only
     * in transfer mode. Disabled states are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateSize(SelectionState selectionState) {
        if (selectionState.enabled) {
            presenter.applySelectionFromTransfers();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_music_file);
        loadingView = (CommonLoadingView) findViewById(R.id.loading);
        if (this.fromTransfer) {
            // Registration is limited to transfer mode; onDestroy unregisters under the same
            // condition so the two stay paired.
            TheApplication.getEventBus().register(this);
        }
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Four columns here, against three on the folder screen.
        gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView = (RecyclerView) findViewById(R.id.folder_recycler_view);
        recyclerView.setLayoutManager(gridLayoutManager);
        titleView = (SearchTitleView) findViewById(R.id.search_title);
        bottomBar = (BottomOperateBar) findViewById(R.id.bob_bottom_operator);
        sendBar = findViewById(R.id.bootom_send);
        titleView.setTitleName(getString(R.string.music_title));
        if (fromTransfer) {
            findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startSend();
                }
            });
            titleView.setSendCount(String.valueOf(TransferSelectionManager.getInstance().loadChildrenList()));
            bottomBar.setVisibility(View.GONE);
        } else {
            // The sort button appears only outside transfer mode.
            titleView.setSortVisibility(true);
        }
        titleView.setClickCallBack(new SearchTitleListener() {

            @Override
            public void onSortClick() {
                // updateSendCount opens the sort dialog; the send count itself is refreshed by
                // refreshList.
                updateSendCount();
            }

            @Override
            public void onSearchClick() {
                if (fromTransfer) {
                    // Forwards this screen's own position string; the normal search passes 6 and
                    // logs an event.
                    SearchActivity.startFromTransfer(MusicAlbumDetailActivity.this, true, fromTransferIndex);
                } else {
                    SearchActivity.start(getApplicationContext(), 6);
                    MusicStatistics.logEvent("c000_audio_search");
                }
            }

            @Override
            public void onBackClick() {
                MusicStatistics.logEventWithCount("c000_audio_exit", 2);
                finish();
            }

            @Override
            public void onCancelClick() {
                presenter.reset();
            }

            @Override
            public void onSelectAllClick() {
                // After the toggle the bar is always shown, with icons disabled when nothing is
                // selected.
                presenter.toggleSelectAll();
                ArrayList<File> files = presenter.getSelectedFiles();
                if (files.size() > 0) {
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBar.setDisableIcon(false);
                } else {
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBar.setDisableIcon(true);
                }
            }

            @Override
            public void onLayoutChanged(boolean isListLayout) {
                recyclerView.setLayoutManager(isListLayout ? gridLayoutManager : linearLayoutManager);
                // Only rebinds once showAlbum has created the adapter.
                if (adapter != null) {
                    adapter.setGridLayout(isListLayout);
                    recyclerView.setAdapter(adapter);
                }
            }
        });
        bottomBar.setListener(new BottomOperateBar.OperateBarListener() {
            @Override
            public Activity getActivity() {
                return MusicAlbumDetailActivity.this;
            }

            @Override
            public int getListType() {
                return 3;
            }

            @Override
            public ArrayList<File> getSelectedFiles() {
                return presenter.getSelectedFiles();
            }

            // Bar events map to presenter calls: copy start to onStart, cut start to onStop,
            // deleted to onResume and renamed to onPause. Copy and cut first open the file browser
            // with an empty path.
            @Override
            public void onCopyStart() {
                FileBrowserActivity.start(MusicAlbumDetailActivity.this, "");
                presenter.onStart();
            }

            @Override
            public void onCutStart() {
                FileBrowserActivity.start(MusicAlbumDetailActivity.this, "");
                presenter.onStop();
            }

            @Override
            public void onDeleted() {
                presenter.onResume();
            }

            @Override
            public void onRenamed() {
                presenter.onPause();
            }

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
        // Runs last with the static album, once all views and listeners exist.
        presenter.bind(currentAlbum, fromTransfer, fromTransferIndex);
    }

    @Override
    protected void onDestroy() {
        // The adapter is told its data changed before teardown, then the event bus and presenter
        // listeners are released.
        if(adapter != null) {
            adapter.onDataChanged();
        }
        if (fromTransfer) {
            TheApplication.getEventBus().unregister(this);
        }
        presenter.unregisterListener();
        super.onDestroy();
    }

    @Override
    public void showLoading(boolean bShow) {
        loadingView.setVisibility(bShow ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(bShow ? View.GONE : View.VISIBLE);
        // The loading view is toggled twice, by visibility and by its own show and hide.
        if (bShow)
            loadingView.show();
        else
            loadingView.hide();
    }

    private void updateSendCount() {
        // The chosen type is saved even when no adapter exists yet, so the next dialog preselects
        // it.
        new SortDialog(this, sortType, new SortDialog.OnSortSelectedListener() {
            @Override
            public void onSortSelected(int include) {
                sortType = include;
                // Nothing is sorted until showAlbum has set the adapter.
                MusicGroupBean albumFileBean = adapter == null ? null : adapter.getMusicGroup();
                if(albumFileBean != null) {
                    List list = albumFileBean.getChildren();
                    if(list != null) {
                        // Ids 4 to 7 sort ascending by name, date, type and size; 8 to 11 sort
                        // descending in the same order. For example, 7 gives size ascending. Any
                        // other id keeps the order but still notifies the adapter.
                        switch (include) {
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
                        default:
                            break;
                        }
                        // The sort reorders the group's child list in place, so a data-set
                        // notification is enough to redraw it.
                        adapter.notifyDataSetChanged();
                    }
                }
           }
        }).show();
    }

    @Override
    public void showAlbum(MusicGroupBean album) {
        // A null album creates no adapter; the list stays empty, and the adapter-guarded paths
        // skip their work.
        if (album != null) {
            adapter = new MusicGroupAdapter(album);
            adapter.setPickMode(fromTransfer);
            if (fromTransfer) {
                sendBar.setVisibility(View.VISIBLE);
            }
            adapter.setItemListener(new MusicGroupAdapter.ItemListener() {
                @Override
                public void onSelectionChanged() {
                    // Every checkbox change commits the selection to the presenter; the bar is
                    // updated only outside transfer mode.
                    if (presenter != null) {
                        presenter.commitSelection();
                    }
                    if (!fromTransfer) {
                        updateBottomBar();
                    }
                }

                @Override
                public void onItemClicked(BaseDataBean bean) {
                    if (bean == null) {
                        ToastUtils.show("The image path is empty!");
                        return;
                    }
                    OpenFile(bean);
                }

                @Override
                public void onItemLongPressed(View itemView, boolean isEditMode) {
                    // Entering edit mode by long press commits and updates the bar. Leaving it
                    // resets only while the title still shows select mode.
                    if (isEditMode) {
                        if (presenter != null) {
                            presenter.commitSelection();
                        }
                        updateBottomBar();
                    } else {
                        if (titleView.isSelectMode()) {
                            presenter.reset();
                        }
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Acts only outside transfer mode. The bar stays visible, with icons disabled when nothing is
     * selected.
     */
    private void updateBottomBar() {
        if (!fromTransfer) {
            ArrayList<File> files = presenter.getSelectedFiles();
            if (files.size() > 0) {
                bottomBar.setDisableIcon(false);
            } else {
                bottomBar.setDisableIcon(true);
            }
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshList2() {
        if (adapter!=null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        if (fromTransfer) {
            super.onBackPressed();
        } else if (titleView.isSelectMode()) {
            presenter.reset();
        } else {
            MusicStatistics.logEventWithCount("c000_audio_exit", 1);
            super.onBackPressed();
        }
    }

    @Override
    public void setSelectMode(boolean selectMode) {
        if (!fromTransfer) {
            if (selectMode) {
                // The counter starts at "0/N", where N is the presenter's item count, for example
                // "0/20".
                titleView.setSelectedCount("0/" + presenter.getItemCount());
            }
            titleView.setSelectMode(selectMode);
            adapter.setSelectionMode(selectMode);
            bottomBar.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateSelectBtnRes(int res) {
        if (!fromTransfer) {
            titleView.setSelectBtnResId(res);
        }
    }

    @Override
    public void updateSelectedCount(int count) {
        if (!fromTransfer) {
            // Shows the selected count over the item count; 5 of 20 gives "5/20".
            titleView.setSelectedCount(count + "/" + presenter.getItemCount());
        }
    }

    @Override
    public void refreshList() {
        // Here refreshList refreshes the title's transfer count; refreshList2 redraws the list.
        titleView.setSendCount(String.valueOf(TransferSelectionManager.getInstance().loadChildrenList()));
    }
    
    /**
     * Picks a viewer from the file's document type id: id 1 goes to the image viewer, id 5 to a
     * text preview or an outside app by size, and any other id to an outside app.
     */
    public void OpenFile(BaseDataBean bean) {

        switch (FileUtils.getDocumentTypeId(bean.fileName)) {

        case 1:
            ArrayList<ImageModel> list = new ArrayList<ImageModel>();
            // The image viewer gets a one-item list and starts at index 0.
            list.add(new ImageModel(bean.fullPath, 0, false, 0L));
            if (list.size() > 0) {
                RecentImageActivity.start(this, list, 0);
            }
            break;
        case 5:
            // The limit is 1024 * 1024 = 1,048,576 bytes. A 2,000,000-byte file goes to an outside
            // app, while a 500,000-byte file opens in TxtPreviewActivity.
            if (bean.size > 1024 * 1024) {
                Intent intent = FileUtils.getViewIntent(bean.fullPath);
                if (intent == null) {
                    Toast.makeText(getApplicationContext(), R.string.no_app_open_file, Toast.LENGTH_SHORT).show();
                } else if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.no_app_open_file, Toast.LENGTH_SHORT).show();
                }
            } else {
                Intent intent = new Intent(this, TxtPreviewActivity.class);
                if (intent != null) {
                    intent.putExtra("target_doc_path", bean.fullPath);
                    startActivity(intent);
                }
            }
            break;
        default:
            // Shows a toast when no view intent is built or no installed app can handle it.
            Intent intent = FileUtils.getViewIntent(bean.fullPath);
            if (intent == null) {
                Toast.makeText(getApplicationContext(), R.string.no_app_open_file, Toast.LENGTH_SHORT).show();
            } else if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), R.string.no_app_open_file, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
