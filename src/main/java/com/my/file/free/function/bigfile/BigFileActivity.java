/*
 * Screen listing large files in expandable groups, driven by BigFilePresenter through the
 * BigFileContract.View2 callbacks. onCreate sets up the views, then creates and starts the
 * presenter, which shows loading and later calls showData with sorted groups. Selection flows from
 * the adapter, the title bar's select-all and cancel buttons and Back into the presenter, which
 * flips flags on the shared beans and asks this screen to redraw. The bottom bar reads the
 * selection from the presenter, and deletions come back through pendingFiles so the presenter can
 * drop those rows.
 */
package com.my.file.free.function.bigfile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.function.docmanager.CommonGroupAdapter;
import com.my.file.free.function.filebrowser.FileBrowserActivity;
import com.my.file.free.function.search.view.SearchActivity;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.BigFileBean;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.ui.widget.BottomOperateBar;
import com.my.file.free.ui.widget.CommonStatusView;
import com.my.file.free.ui.widget.ExpandableGroupAdapter;
import com.my.file.free.ui.widget.FloatingGroupExpandableListView;
import com.my.file.free.util.ApkFileUtils;
import com.my.file.free.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BigFileActivity extends BaseActivity implements BigFileContract.View2 {
    private FloatingGroupExpandableListView listView;
    private List<BigFileBean> fileBeans = new ArrayList<>();
    private BigFileAdapter adapter;

    private BigFilePresenter presenter;
    private ProgressBar loadingBar;
    private SearchTitleView titleView;
    private BottomOperateBar bottomBar;
    private CommonStatusView statusView;

    /**
     * Snapshot of the files chosen when a delete starts, handed back to the presenter once the
     * delete finishes.
     */
    private ArrayList<File> pendingFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_file);
        initViews();
        initTitleBar();
        initBottomBar();
        pendingFiles = new ArrayList<File>();
        // The presenter is created after the views because start calls showLoading at once, which
        // touches loadingBar and listView from initViews.
        presenter = new BigFilePresenter(this);
        presenter.start();//初始化完毕后必须start,开启监听
    }

    public void initViews() {
        loadingBar = (ProgressBar) findViewById(R.id.loading);

        titleView = (SearchTitleView) findViewById(R.id.stv_search_title);
        bottomBar = (BottomOperateBar) findViewById(R.id.bob_bottom_operator);
        titleView.setTitleName(getResources().getString(R.string.clean_group_big_file));
        titleView.setDisplayVisibility(false);
        titleView.setSortVisibility(false);
        listView = (FloatingGroupExpandableListView) findViewById(R.id.elv_big_file);
        statusView = (CommonStatusView) findViewById(R.id.status_view);
    }

    public void initTitleBar() {
        //SearchTitleView的监听
        titleView.setClickCallBack(new SearchTitleListener() {

            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onCancelClick() {
                // deselectAll also makes the presenter leave select mode through
                // setSelectMode(false).
                presenter.deselectAll();
                bottomBar.setVisibility(View.GONE);
            }

            @Override
            public void onSearchClick() {
                SearchActivity.start(BigFileActivity.this, 5);
            }

            @Override
            public void onSelectAllClick() {
                // After toggling, the bar stays visible either way; when the toggle cleared
                // everything only its icons are disabled.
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
                super.onSortClick();
            }
        });
    }

    public void initBottomBar() {
        bottomBar.setListener(new BottomOperateBar.OperateBarListener() {
            @Override
            public ArrayList<File> getSelectedFiles() {
                return presenter.getSelectedFiles();//返回准备操作的文件
            }

            @Override
            public int getListType() {
                // Must match the group type that BigFilePresenter loads and accepts in
                // onGroupsLoaded.
                return -6000;//返回组类型
            }

            @Override
            public Activity getActivity() {
                return BigFileActivity.this;//返回承载它的activity
            }

            @Override
            public void onCopyStart() {
                // Copy and cut both open the file browser with an empty string argument; onCut and
                // onCopied do nothing here.
                FileBrowserActivity.start(BigFileActivity.this, "");
            }

            @Override
            public void onCutStart() {
                FileBrowserActivity.start(BigFileActivity.this, "");
            }

            @Override
            public void onCut() {

            }

            @Override
            public void onDeleted() {
                // Uses the snapshot taken in onDeleteStart rather than the live selection, so the
                // presenter removes exactly the files the delete began with.
                presenter.onFilesChanged(pendingFiles); //列表需要更新
            }

            @Override
            public void onDeleteStart() {
                // Copied because presenter.getSelectedFiles returns one list it clears and refills
                // on every call and on every select-all change; without the copy a later call
                // would change the files to remove.
                pendingFiles = new ArrayList<File>(presenter.getSelectedFiles());
            }

            @Override
            public void onMoreShown() {

            }

            @Override
            public void onCopied() {

            }

            @Override
            public void onRenamed() {

            }

            @Override
            public void onRenameStart() {

            }

            @Override
            public void onDetailStart() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the presenter's listener from GlobalFileManager so this destroyed screen
        // gets no more scan callbacks.
        presenter.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In select mode Back clears the selection and leaves select mode instead of closing the
        // screen.
        if (titleView != null && titleView.isSelectMode()) {
            presenter.deselectAll();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showData(List<BigFileBean> beans) {
        fileBeans = beans;
        // The adapter and its listener are built on the first delivery only; later deliveries swap
        // the new groups into the same adapter, so the list view keeps one wrapper.
        if (adapter == null) {
            adapter = new BigFileAdapter(beans);
            adapter.setListener(new CommonGroupAdapter.AdapterListener() {
                @Override
                public void onSelectionChanged(int selectedCount, int selectState) {
                    updateSelectionTitle(selectedCount, selectState);
                    if (titleView != null) {
                        titleView.setTitleSelectBoxMode(selectState);
                    }
                }

                @Override
                public void onChildClick(int groupPosition, int childPosition, boolean isExpand) {
                    if (presenter != null) {
                        presenter.onChildClick(groupPosition, childPosition);
                    }
                }

                @Override
                public void onCheckModeChanged(boolean showMode) {
                    // Read before titleView.setSelectMode changes it, so deselectAll runs only
                    // when the title really was in select mode as check mode turned off.
                    boolean wasSelectMode = titleView != null && titleView.isSelectMode();
                    if (titleView != null) {
                        titleView.setSelectMode(showMode);
                    }
                    if (showMode) {
                        bottomBar.setVisibility(View.VISIBLE);
                    } else {
                        if (wasSelectMode) {
                            presenter.deselectAll();
                        }
                        bottomBar.setVisibility(View.GONE);
                    }
                }
            });
            listView.setAdapter(new ExpandableGroupAdapter(adapter));
        } else {
            adapter.setGroups(beans);
        }
        // beans.get(0) is read only when the list view reports rows.
        if (listView.getCount() > 0) {
            //子项目个数少于100时默认展开第一组
            if (beans.get(0).getChildCount() < 100) {
                listView.expandGroup(0);
            }
        }

    }

    @Override
    public void showLoading(boolean loading) {
        // The loading bar and the list are shown in turn, never both.
        loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        listView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    private void updateSelectionTitle(int selectedCount, int selectionMode) {
        // Shows selected over total, e.g. 3 of 12 files gives "3/12"; the total is recounted
        // across every group on each call.
        titleView.setSelectedCount(selectedCount + "/" + presenter.getTotalCount());
        // Modes 3 and 2 enable the bar's icons and any other value disables them; the presenter
        // writes 3 to a group when it selects all and 1 when it clears.
        if (3 == selectionMode) {
            bottomBar.setDisableIcon(false);
        } else if (2 == selectionMode) {
            bottomBar.setDisableIcon(false);
        } else {
            bottomBar.setDisableIcon(true);
        }
    }

    @Override
    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void openFile(BaseDataBean file) {
        // APK files get an info dialog instead of being opened.
        if (ApkFileUtils.isApkFile(new File(file.fullPath))) {
            ApkFileUtils.showMessageDialog(this, file.fullPath);
        } else {
            FileUtils.openFile(this, new File(file.fullPath));
        }
    }

    @Override
    public void setSelectMode(boolean showMode) {
        // adapter exists only after showData, so this must not run before the first group load
        // arrives.
        adapter.setCheckMode(showMode);
        titleView.setSelectMode(showMode);
        bottomBar.setVisibility(showMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSelectBtnResId(int resId) {
        titleView.setSelectBtnResId(resId);
    }

    @Override
    public void updateSelectedCount(int count) {
        // Same "count/total" text as updateSelectionTitle, e.g. "0/12" after toggling everything
        // off.
        titleView.setSelectedCount(count + "/" + presenter.getTotalCount());
    }

    @Override
    public void showEmptyView() {
        // Only the empty view changes; the list view stays as showLoading left it.
        statusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyView() {
        statusView.setVisibility(View.GONE);
    }
}
