/*
 * Lists downloaded files in an expandable, grouped list and lets the user open them or select them
 * for copy, cut, rename, delete and detail actions. DownloadPresenter, built with this activity as
 * its view, receives the lifecycle and selection calls and drives the screen back through the
 * DownloadContract methods: loading state, groups, empty or content status, select mode and
 * selected count. The activity forwards taps from the search title bar, the bottom operate bar and
 * the adapter's SelectionListener to the presenter, so the selection lives in the presenter while
 * the title, adapter and bottom bar mirror it. Most user actions are also reported through
 * DownloadStatistics. The ImageLoader2 registration made in initViews is undone in onDestroy.
 */
package com.my.file.free.function.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.my.file.free.R;
import com.my.file.free.base.BaseBannerAdActivity;
import com.my.file.free.function.filebrowser.FileBrowserActivity;
import com.my.file.free.function.recent.RecentImageActivity;
import com.my.file.free.function.search.view.SearchActivity;
import com.my.file.free.function.txtpreview.TxtPreviewActivity;
import com.my.file.free.function.zipfile.dialog.ZipFileDetailDialog;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.DownloadGroupBean;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.ui.widget.BottomOperateBar;
import com.my.file.free.ui.widget.CommonStatusView;
import com.my.file.free.ui.widget.ExpandableGroupAdapter;
import com.my.file.free.util.ApkFileUtils;
import com.my.file.free.util.FileUtils;
import com.my.file.free.util.imageloader.ImageLoader2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.DownloadContract;
import unnamed.DownloadFileAdapter;
import unnamed.DownloadPresenter;
import unnamed.PreferenceCache;
import unnamed.SelectionListener;

public class DownloadFileActivity extends BaseBannerAdActivity implements DownloadContract.DownloadContractView {

    private DownloadFileAdapter adapter;
    /**
     * Built during field initialization with this activity as its view, so it already exists when
     * initData and initViews run; onDestroy calls its stop.
     */
    private DownloadPresenter presenter = new DownloadPresenter(this);
    private final Handler noAdHandler = new Handler();

    private ProgressBar loadingBar;
    private ExpandableListView groupList;
    private SearchTitleView titleView;
    private BottomOperateBar bottomBar;
    private CommonStatusView statusView;

    @Override
    protected void initData() {
        presenter.start();
    }

    @Override
    protected void initViews() {
        // ImageLoader2 is initialized with the application context before this activity registers
        // with it; the registration is paired with unregister in onDestroy.
        ImageLoader2.init(getApplicationContext());
        ImageLoader2.getInstance().register(this);
        loadingBar = findView(R.id.loading);
        groupList = findView(R.id.zip_expand_lv);
        // Collapsing any group only reports an event; expanding a group reports nothing.
        groupList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {
                DownloadStatistics.track("c000_down_sort");
            }
        });
        statusView = (CommonStatusView) findViewById(R.id.status_view);

        titleView = findView(R.id.search_title);
        titleView.setTitleName(getString(R.string.download_title));
        titleView.setDisplayVisibility(false);
        titleView.setSortVisibility(false);
        titleView.setClickCallBack(new SearchTitleListener() {
            @Override
            public void onSearchClick() {
                SearchActivity.start(getApplicationContext(), 6);
                DownloadStatistics.track("c000_down_search");
            }

            @Override
            public void onBackClick() {
                // The count 2 tags an exit through the title bar's back button; onBackPressed
                // reports the same id with 1, so the entrance field tells the two exits apart.
                DownloadStatistics.trackWithCount("c000_down_exit", 2);
                finish();
            }

            @Override
            public void onCancelSelect() {
                // Cancelling from the title drops the presenter's selection and hides the bottom
                // bar at once.
                presenter.cancelSelection();
                bottomBar.setVisibility(View.GONE);
            }

            @Override
            public void onSelectAll() {
                // After the toggle the bar stays visible either way and only its icons change:
                // enabled when at least one file is selected, disabled when the toggle leaves zero
                // selected.
                presenter.toggleSelectAll();
                if (presenter.getSelectedFiles().size() > 0) {
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBar.setDisableIcon(false);
                } else {
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBar.setDisableIcon(true);
                }
            }
        });

        bottomBar = (BottomOperateBar) findView(R.id.bob_bottom_operator);
        bottomBar.setListener(new BottomOperateBar.OperateBarListener() {
            @Override
            public ArrayList<File> getSelectedFiles() {
                // The bar asks the presenter for the current selection at each call.
                return presenter.getSelectedFiles();
            }

            @Override
            public int getListType() {
                return 8;
            }

            @Override
            public Activity getActivity() {
                return DownloadFileActivity.this;
            }

            @Override
            public void onCopyStart() {
                FileBrowserActivity.start(DownloadFileActivity.this, "");
                presenter.onPause();
            }

            @Override
            public void onCutStart() {
                FileBrowserActivity.start(DownloadFileActivity.this, "");
                presenter.onResume();
            }

            @Override
            public void onRenamed() {
                presenter.onStop();
            }

            @Override
            public void onDeleted() {
                presenter.onDestroy();
            }

            @Override
            public void onCopied() {
                DownloadStatistics.track("c000_down_copy");
            }

            @Override
            public void onCut() {
                DownloadStatistics.track("c000_down_cut");
            }

            @Override
            public void onDeleteStart() {
                DownloadStatistics.track("c000_down_delete");
            }

            @Override
            public void onMoreShown() {
                DownloadStatistics.track("c000_down_more");
            }

            @Override
            public void onRenameStart() {
                DownloadStatistics.track("c000_down_rename");
            }

            @Override
            public void onDetailStart() {
                DownloadStatistics.track("c000_down_detail");
            }
        });
        // Runs the one-time no-ad dialog check once the views exist.
        registerLocaleReceiver();
    }

    // Shows the no-ad dialog once, when the launching intent asks for it.
    public void registerLocaleReceiver() {
        boolean isShowed = PreferenceCache.getInstance(this).getBoolean("SHOW_NOADDIALOG", false);
        boolean showNoAd = getIntent().getBooleanExtra(com.my.file.free.function.noad.NoAdDialogManager.needShowNoAdKey, false);
        if (!isShowed && showNoAd) {
            // The flag is written before the delayed post, so the dialog is offered at most once
            // across launches, even when the screen closes before the 1000 ms pass and the post is
            // removed.
            PreferenceCache.getInstance(this).putBoolean("SHOW_NOADDIALOG", true);
            // This Handler is bound to the looper of the thread that built the screen. The dialog
            // appears about 1000 ms after initViews; onDestroy removes the pending post.
            noAdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new com.my.file.free.function.noad.NoAdDialogManager().showDialog(DownloadFileActivity.this);
                }
            }, 1000);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_file;
    }

    @Override
    protected void onDestroy() {
        // Stops the presenter and drops any pending no-ad dialog post so it cannot run against a
        // destroyed activity, then unregisters from ImageLoader2; the base class teardown runs
        // last.
        presenter.stop();
        noAdHandler.removeCallbacksAndMessages(null);
        ImageLoader2.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Exactly one of the progress bar and the group list is visible at a time.
        loadingBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        groupList.setVisibility(!isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showGroups(List<DownloadGroupBean> groups) {
        // A new adapter and a new ExpandableGroupAdapter wrapper replace any previous ones on each
        // call; notifyDataChanged and setActionEnabled act on whichever adapter was set last.
        adapter = new DownloadFileAdapter(groups);
        adapter.setListener(new SelectionListener() {
            @Override
            public void onSelectionChanged() {
                if (presenter != null) {
                    presenter.updateSelection();
                }
                refreshBottomBar();
            }

            @Override
            public void onSelectAllChanged(boolean selectAll) {
                // Turning select-all on refreshes the selection and the bar; turning it off
                // cancels the selection only while the title bar is in select mode, and otherwise
                // does nothing.
                if (selectAll) {
                    if (presenter != null) {
                        presenter.updateSelection();
                    }
                    refreshBottomBar();
                } else if (titleView.isSelectMode()) {
                    presenter.cancelSelection();
                }
            }

            @Override
            public void onItemClicked(BaseDataBean item) {
                openFile(item);
            }
        });
        groupList.setAdapter(new ExpandableGroupAdapter(adapter));
        // Only the first group is auto-expanded, and only when it has fewer than 100 children: 99
        // expands, 100 stays collapsed; an empty group list expands nothing.
        if (groups.size() > 0 && groups.get(0).getChildCount() < 100) {
            groupList.expandGroup(0);
        }
    }

    /**
     * Unlike setSelectedCount, this always shows the bar and only switches whether its icons are
     * disabled, e.g. disabled at zero selected files.
     */
    private void refreshBottomBar() {
        if (presenter.getSelectedFiles().size() > 0) {
            bottomBar.setDisableIcon(false);
        } else {
            bottomBar.setDisableIcon(true);
        }
        bottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void notifyDataChanged() {
        // adapter is null until the first showGroups call, so notifications before that are
        // ignored.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // In select mode back only cancels the selection and keeps the screen open; outside it,
        // back reports the exit with count 1 and closes.
        if (titleView.isSelectMode()) {
            presenter.cancelSelection();
        } else {
            DownloadStatistics.trackWithCount("c000_down_exit", 1);
            super.onBackPressed();
        }
    }

    @Override
    public void setActionEnabled(boolean enable) {
        if (enable) {
            // Entering select mode resets the title counter to zero over
            // presenter.countChildren(), e.g. "0/12" when it returns 12; leaving keeps the old
            // text. adapter must already exist, so showGroups has to have run first.
            titleView.setSelectedCount("0/" + presenter.countChildren());
        }
        titleView.setSelectMode(enable);
        adapter.setSelectMode(enable);
        bottomBar.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSelectAllState(int listType) {
        titleView.setSelectBtnResId(listType);
    }

    @Override
    public void setSelectedCount(int selectedCount) {
        // Shows selected over total, e.g. 3 with a total of 12 reads "3/12"; the bottom bar hides
        // when the count is 0.
        titleView.setSelectedCount(selectedCount + "/" + presenter.countChildren());
        bottomBar.setVisibility(selectedCount > 0 ? View.VISIBLE : View.GONE);
    }

    public void openFile(BaseDataBean file) {

        // The case is chosen by FileUtils.getDocumentTypeId on the name; ids 5, 8 and 1 each
        // return inside their case, and every other id falls through to the APK check and then the
        // generic viewer.
        String path = file.fullPath;
        switch (FileUtils.getDocumentTypeId(file.fileName)) {
            case 5: {
                // Small text files open in the built-in preview
                if (file.size <= 1024 * 1024) {
                    Intent intent = new Intent(this, TxtPreviewActivity.class);
                    intent.putExtra("target_doc_path", file.fullPath);
                    startActivity(intent);
                    return;
                }
                Intent intent = FileUtils.getViewIntent(path);
                // A null intent, or one that no installed app resolves, gives a toast instead of
                // an ActivityNotFoundException from startActivity.
                if (intent == null || intent.resolveActivity(DownloadFileActivity.this.getPackageManager()) == null) {
                    Toast.makeText(getApplicationContext(), R.string.no_app_open_file, Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(intent);
                }
                return;
            }
            case 8: {
                // Type id 8 shows the entry in ZipFileDetailDialog rather than handing it to
                // another app.
                ZipFileDetailDialog dialog = new ZipFileDetailDialog(this, file);
                dialog.show();
                return;
            }
            case 1: {
                // Type id 1 opens RecentImageActivity over the adapter's selected paths, starting
                // at this file's index among them; when no paths are selected the tap does
                // nothing.
                ArrayList<String> list = adapter.getSelectedPaths();
                if (list.size() > 0) {
                    RecentImageActivity.start(DownloadFileActivity.this, list, adapter.indexOfPath(file.fullPath));
                }
                return;
            }
        }
        // For the remaining ids, APK files get a message dialog and anything else takes the same
        // view-intent path as large type-5 files.
        if (ApkFileUtils.isApkFile(new File(path))) {
            ApkFileUtils.showMessageDialog(activity, path);
        } else {
            Intent intent = FileUtils.getViewIntent(path);
            if (intent == null || intent.resolveActivity(DownloadFileActivity.this.getPackageManager()) == null) {
                Toast.makeText(getApplicationContext(), R.string.no_app_open_file, Toast.LENGTH_SHORT).show();
            } else {
                startActivity(intent);
            }
        }
    }

    @Override
    public void showEmptyView() {
        // Only the status view is toggled; the list's visibility is left to setLoading.
        statusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContentView() {
        statusView.setVisibility(View.GONE);
    }

}
