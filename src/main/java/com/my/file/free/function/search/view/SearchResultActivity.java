/*
 * Shows the files that match a keyword passed in the "search_result" extra. onCreate registers a
 * listener on the application event bus, then updateSendCount reads the keyword, sets up the
 * title, list and spinner, and finally refreshList asks ScanTaskManager to scan for that keyword.
 * The ScanResultEvent that follows reaches showResults on the main thread. showResults hides the
 * spinner, puts the match count in the title, shows the status view only when nothing matched, and
 * passes the list to the adapter. Tapping a row opens a folder, previews an image or hands the
 * file to logEvent. onDestroy releases the adapter and unregisters the listener.
 */
package com.my.file.free.function.search.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.MainThreadSubscriber;
import com.my.file.free.function.filebrowser.BrowserActivity;
import com.my.file.free.function.recent.RecentImageActivity;
import com.my.file.free.function.transfer.activity.SendBaseActivity;
import com.my.file.free.function.zipfile.dialog.ZipFileDetailDialog;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.ui.widget.CommonStatusView;
import com.my.file.free.util.ApkFileUtils;
import com.my.file.free.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ArchiveChecker;
import unnamed.RateManager;
import unnamed.ScanResultEvent;
import unnamed.ScanTaskManager;

public class SearchResultActivity extends SendBaseActivity {
    private SearchTitleView titleView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private SearchResultAdapter adapter;
    private CommonStatusView statusView;
    private String searchKeyword;
    private ArrayList<BaseDataBean> results;

    /**
     * A null event or null result list is passed on as null, so the screen shows zero results and
     * the empty status view.
     */
    private MainThreadSubscriber<ScanResultEvent> eventListener = new MainThreadSubscriber<ScanResultEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(ScanResultEvent event) {
            if (event == null || event.results == null) {
                showResults(searchKeyword, null);
            } else {
                showResults(searchKeyword, event.results);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        // Registering before refreshList starts the scan means a result posted as soon as the scan
        // begins still reaches the listener.
        TheApplication.getEventBus().register(eventListener);

        // Must run before refreshList, because it sets searchKeyword; in the other order the scan
        // would start with null.
        updateSendCount();
        refreshList();
    }

    private void refreshList() {
        ScanTaskManager.getInstance().startScan(searchKeyword);
    }

    private void updateSendCount() {
        // Reads the key that SearchActivity puts on the intent it starts after a search is
        // submitted.
        searchKeyword = getIntent().getStringExtra("search_result");
        progressBar = (ProgressBar) findViewById(R.id.loading);
        titleView = (SearchTitleView) findViewById(R.id.search_title);
        titleView.setTitleName(searchKeyword);
        titleView.setDisplayVisibility(false);
        titleView.setSearchIconVisibility(true);
        titleView.setSortVisibility(false);
        titleView.setClickCallBack(new SearchTitleListener() {
            @Override
            // new search
            public void onSearchClick() {
                super.onSearchClick();
                // Opens a fresh SearchActivity with category type 5 and closes this screen, so
                // screens do not pile up.
                SearchActivity.start(SearchResultActivity.this, 5);
                SearchResultActivity.this.finish();
            }

            @Override
            // back
            public void onBackClick() {
                super.onBackClick();
                SearchResultActivity.this.finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.fragment_search_result_rv);
        if (recyclerView != null) {
            adapter = new SearchResultAdapter(null);
            adapter.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RateManager.getInstance().recordAction(4);
                    // The tag is the BaseDataBean that SearchResultAdapter sets on each row when
                    // binding it.
                    BaseDataBean item = (BaseDataBean) v.getTag();
                    File file = new File(item.fullPath);
                    // A path that no longer exists on disk makes the tap do nothing.
                    if (file.exists()) {
                        if (file.isDirectory()) {
                            Intent intent = new Intent(SearchResultActivity.this, BrowserActivity.class);
                            intent.putExtra("param_path", item.fullPath);
                            intent.putExtra("param_isdir", true);
                            intent.putExtra("param_request", 100);
                            startActivity(intent);
                        } else if (item.flag == BaseDataBean.FLAG_IMAGE) {
                            ArrayList<String> list = new ArrayList<String>();
                            list.add(item.fullPath);
                            RecentImageActivity.startPreview(SearchResultActivity.this, list, 0);
                        } else {
                            logEvent(item.fullPath);
                        }
                    }
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        }

        statusView = (CommonStatusView) findViewById(R.id.status_view);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Picks how to open a file. Archives and compressed files get a detail dialog, and APK files
     * get a message dialog. Any other file goes to an app through a view intent, or a toast
     * appears if no app can take it. An empty or null path is ignored.
     */
    private void logEvent(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (ArchiveChecker.isArchive(new File(path)) || ArchiveChecker.isCompressed(new File(path))) {
                ZipFileDetailDialog dialog = new ZipFileDetailDialog(SearchResultActivity.this, new BaseDataBean(new File(path)));
                dialog.show();
            } else if (ApkFileUtils.isApkFile(new File(path))) {
                ApkFileUtils.showMessageDialog(SearchResultActivity.this, path);
            } else {
                Intent intent = FileUtils.getViewIntent(path);
                // Checking resolveActivity first avoids the exception startActivity throws when no
                // app handles the intent.
                if (intent != null && intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(SearchResultActivity.this, R.string.no_app_open_file,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing the adapter unregisters it from ImageLoader2, so the loader no longer holds it
        // after this screen is gone.
        if (adapter != null) adapter.release();
        TheApplication.getEventBus().unregister(eventListener);
        super.onDestroy();
    }

    /**
     * The title uses the searchKeyword field, not the keyword argument. For example, three matches
     * put 3 in the title and hide the status view, while a null list puts 0 and shows it.
     */
    public void showResults(String keyword, ArrayList<BaseDataBean> list) {
        boolean hasResults = (list != null && list.size() > 0);
        results = list;
        progressBar.setVisibility(View.GONE);

        if (titleView != null) {
            titleView.setTitleName(getString(R.string.search_result_title, searchKeyword, hasResults ? results.size() : 0));
        }

        if (statusView != null) {
            statusView.setVisibility(hasResults ? View.GONE : View.VISIBLE);
        }

        if (adapter != null) {
            adapter.setItems(list);
        }
    }
}
