/*
 * Lists recently used files in groups and lets the user select them for copy, cut, rename, delete
 * and detail actions through a bottom bar. A RecentPresenter built with this activity drives it
 * through the RecentContract.RecentView callbacks. The presenter toggles loading, hands over the
 * group list, reports selection state and switches between the empty and content states. Title-bar
 * and bottom-bar actions are forwarded to the presenter or logged with RecentStatistics.
 * ImageLoader registration and presenter start happen in onCreate and are undone in onDestroy.
 */
package com.my.file.free.function.recent;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.my.file.free.BaseBannerAdActivity;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.filebrowser.FileBrowserActivity;
import com.my.file.free.function.search.view.SearchActivity;
import com.my.file.free.globaldata.bean.RecentGroupBean;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.ui.widget.BottomOperateBar;
import com.my.file.free.ui.widget.CommonStatusView;
import com.my.file.free.util.imageloader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.RecentContract;
import unnamed.RecentGroupAdapter;
import unnamed.RecentPresenter;
import unnamed.SelectionListener2;

public class RecentFileActivity extends BaseBannerAdActivity implements RecentContract.RecentView {

    private ListView recentListView;
    private RecentGroupAdapter adapter;
    private SearchTitleView searchTitleView;
    private BottomOperateBar bottomOperateBar;
    private ProgressBar loadingBar;
    private CommonStatusView statusView;

    /**
     * Built during field initialization, before onCreate, with this activity as its view; start
     * runs only after initViews, so the views exist when it calls back.
     */
    private RecentPresenter presenter = new RecentPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_file);

        // ImageLoader is initialized with the application context before this activity registers;
        // onDestroy unregisters it.
        ImageLoader.init(TheApplication.getAppContext());
        ImageLoader.getInstance().register((Object) this);
        initViews();
        presenter.start();
    }

    private void initViews() {
        searchTitleView = (SearchTitleView) findViewById(R.id.search_title);
        statusView = (CommonStatusView) findViewById(R.id.status_view);

            // The search icon is shown; tapping it opens SearchActivity with the value 8 and logs
            // a statistics event.
            searchTitleView.setSearchIconVisibility(true);

        searchTitleView.setDisplayVisibility(false);   //隐藏视图浏览按钮等标题
        searchTitleView.setTitleName(getString(R.string.recent));
        searchTitleView.setClickCallBack(new SearchTitleListener() {
            @Override
            public void onBackClick() {
                RecentFileActivity.this.finish();
            }

            @Override
            public void onCancelClick() {
                // Leaving selection from the title bar goes through the presenter, which then
                // updates the title and bottom bar via setDeleteEnabled.
                presenter.cancelSelection();
            }

            @Override
            public void onSelectAllClick() {
                presenter.toggleSelectAll();
            }

            @Override
            public void onSearchClick() {
                SearchActivity.start(getApplicationContext(), 8);
                RecentStatistics.logEvent("c000_recent_search");
            }
        });
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        recentListView = (ListView)findViewById(R.id.recent_expand_lv);

        bottomOperateBar = (BottomOperateBar) findViewById(R.id.bob_bottom_operator);
        // The bottom bar pulls the selected files from the presenter and reports each action back;
        // callbacks that only log send one event id per action.
        bottomOperateBar.setListener(new BottomOperateBar.OperateBarListener() {
            @Override
            public ArrayList<File> getSelectedFiles() {
                return presenter.getSelectedFiles();
            }

            @Override
            public int getListType() {
                return -5000;
            }

            @Override
            public Activity getActivity() {
                return RecentFileActivity.this;
            }

            @Override
            public void onCopyStart() {
                FileBrowserActivity.start(RecentFileActivity.this, "");
                presenter.onResume();
            }

            @Override
            public void onCutStart() {
                FileBrowserActivity.start(RecentFileActivity.this, "");
                presenter.onPause();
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
                RecentStatistics.logEvent("c000_recent_copy");
            }

            @Override
            public void onCut() {
                RecentStatistics.logEvent("c000_recent_cut");
            }

            @Override
            public void onDeleteStart() {
                RecentStatistics.logEvent("c000_recent_delete");
            }

            @Override
            public void onMoreShown() {
                RecentStatistics.logEvent("c000_recent_more");
            }

            @Override
            public void onRenameStart() {
                RecentStatistics.logEvent("c000_recent_rename");
            }

            @Override
            public void onDetailStart() {
                RecentStatistics.logEvent("c000_recent_detail");
            }
        });
    }

    @Override
    public void setLoading(boolean loading) {
        // The progress bar and the list are mutually exclusive: whichever one is shown, the other
        // is gone.
        if (loading){
            loadingBar.setVisibility(View.VISIBLE);
            recentListView.setVisibility(View.GONE);
        } else {
            loadingBar.setVisibility(View.GONE);
            recentListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showGroups(List<RecentGroupBean> p_groups) {
        // The adapter is created only on the first call, from the first list it receives; later
        // calls reuse it and reattach it to the list view. Its selection changes are passed back
        // to presenter.updateSelection.
        if (adapter == null){
            adapter = new RecentGroupAdapter(this, p_groups);
            adapter.setSelectionListener(new SelectionListener2() {
                @Override
                public void onSelectionChanged() {
                    presenter.updateSelection();
                }
            });
        }
        recentListView.setAdapter(adapter);
    }

    @Override
    public void refreshList() {
        // Ignored until showGroups has created the adapter.
        if (adapter != null)
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setDeleteEnabled(boolean enabled) {
        // Selection mode drives both the title bar and the bottom bar, which is visible only while
        // selecting.
        searchTitleView.setSelectMode(enabled);
        bottomOperateBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSelectState(int p_selectState) {
        searchTitleView.setSelectBtnResId(p_selectState);
    }

    @Override
    public void setSelectedCount(int p_selected) {
        // Shown as selected over total; for example, 3 selected out of 12 children reads "3/12".
        searchTitleView.setSelectedCount(p_selected + "/" + presenter.getTotalChildCount());
    }

    @Override
    public void showEmpty() {
        Log.d("EEE", "showEmpty");
        // Only the status view is toggled; the list keeps whatever visibility setLoading gave it.
        statusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContent() {
        statusView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from ImageLoader and stops the presenter before the base teardown.
        ImageLoader.getInstance().unregister(this);
        presenter.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While in selection mode, back cancels the selection instead of closing the screen.
        if (searchTitleView.isSelectMode()) {
            presenter.cancelSelection();
        } else {
            super.onBackPressed();
        }
    }

}
