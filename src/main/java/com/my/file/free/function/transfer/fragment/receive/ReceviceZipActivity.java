/*
 * Shows received compressed files as expanded groups, with data from the ReceiveScanner singleton.
 * onCreate registers a ScanListener and, if the scanner's static loaded flag is already set, loads
 * the current file list at once; otherwise the list arrives through onScanFinished. loadList does
 * the grouping inside a SerialTaskRunner task and posts every view change back with runOnUiThread,
 * ending by hiding the progress bar. Tapping a child opens a ZipFileDetailDialog, and onDestroy
 * removes the listener and any pending no-ad dialog post.
 */
package com.my.file.free.function.transfer.fragment.receive;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.my.file.free.R;
import com.my.file.free.function.noad.NoAdDialogManager;
import com.my.file.free.function.transfer.SerialTaskRunner;
import com.my.file.free.function.transfer.fragment.receive.bean.ReceiveAppBean;
import com.my.file.free.function.zipfile.dialog.ZipFileDetailDialog;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.ui.widget.CommonStatusView;
import com.my.file.free.ui.widget.ExpandableGroupAdapter;
import com.my.file.free.ui.widget.FloatingGroupExpandableListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.DocumentGroupAdapter;
import unnamed.PreferenceCache;

public class ReceviceZipActivity extends AppCompatActivity {
    /**
     * Posts the delayed no-ad dialog; onDestroy removes its callbacks so the dialog does not
     * appear on a finished screen.
     */
    private final Handler noAdHandler = new Handler();
    private FloatingGroupExpandableListView listView;

    private DocumentGroupAdapter<ReceiveAppBean> adapter;

    private View progressBar;

    private CommonStatusView statusView;

    private ScanListener dataListener;
    private SearchTitleView titleView;
    private ZipFileDetailDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_image);
        listView = findViewById(R.id.image_list);

        titleView = findViewById(R.id.search_title);
        titleView.setTitleName(getString(R.string.filetype_title_compression));
        titleView.setDisplayVisibility(false);
        titleView.setSortVisibility(false);
        titleView.setSearchIconVisibility(false);
        titleView.setClickCallBack(new SearchTitleListener() {
            @Override
            public void onBackClick() {
                super.onBackClick();
                ReceviceZipActivity.this.finish();
            }

        });

        progressBar = findViewById(R.id.progress_bar);
        // Stays visible until loadList has run, whichever branch it takes.
        progressBar.setVisibility(View.VISIBLE);

        statusView = findViewById(R.id.status);
        statusView.setStatus(getResources().getString(R.string.empty_zip), R.drawable.ic_empty_nozips);
        adapter = new DocumentGroupAdapter(this);
        listView.setAdapter(new ExpandableGroupAdapter(adapter));
        // onScanStart does nothing here, so the old groups stay on screen during a rescan until
        // onScanFinished reloads.
        dataListener = new ScanListener() {
            @Override
            public void onScanStart() {

            }

            @Override
            public void onScanFinished(List<BaseDataBean> list) {
                // Reads getFiles rather than the passed list; doScan returns that same field, so
                // both are the same object.
                loadList(ReceiveScanner.getInstance().getFiles());
            }
        };
        ReceiveScanner.getInstance().addListener(dataListener);
        // Covers a scan that finished before this screen existed; if one is still running, the
        // registered listener handles its end instead.
        if (ReceiveScanner.loaded) {
            loadList(ReceiveScanner.getInstance().getFiles());
        }

        adapter.setOnChildClickListener(new DocumentGroupAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(BaseDataBean data) {
                // At most one detail dialog is kept: a new tap dismisses the one still showing
                // before opening another.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = new ZipFileDetailDialog(ReceviceZipActivity.this, data);
                dialog.show();
            }
        });
        showNoAdDialogIfNeeded();
    }

    /**
     * 弹出免广告对话框
     */

    public void showNoAdDialogIfNeeded() {
        boolean isShow = PreferenceCache.getInstance(this).getBoolean("SHOW_NOADDIALOG",false); //判断是否已经弹出过对话框
        boolean needShow = getIntent().getBooleanExtra(NoAdDialogManager.needShowNoAdKey,false); //判断传递过来的参数
        if (!isShow && needShow){   //如果没有弹出并且needShow为true的话 弹出
            // The flag is stored before the delayed post, so a later call that reads it back as
            // true schedules nothing.
            PreferenceCache.getInstance(this).putBoolean("SHOW_NOADDIALOG",true);
            noAdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs one second later unless onDestroy has removed it first.
                    new NoAdDialogManager().showDialog(ReceviceZipActivity.this);
                }
            }, 1000L);
        }
    }


    public void loadList(final List<BaseDataBean> fileInfoList) {

        SerialTaskRunner.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                // fileInfoList is the scanner's live list, so its contents are read when the task
                // runs, not when loadList was called.
                if (fileInfoList.size() > 0) {
                    final List<ReceiveAppBean> list = groupItems(fileInfoList);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setGroups(list);
                            int groupCount = list.size();
                            // Files can exist without any passing the FLAG_ZIPMODEL filter;
                            // groupItems then returns no groups and the empty status shows.
                            if (groupCount > 0) {
                                statusView.setVisibility(View.GONE);
                                for (int position = 0; position < groupCount; position++) {
                                    listView.expandGroup(position);
                                }
                            } else {
                                statusView.setVisibility(View.VISIBLE);
                            }

                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            statusView.setVisibility(View.VISIBLE);
                        }
                    });

                }
                // Posted after either branch, so the progress bar hides whether or not anything
                // was found.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

        });

    }

    @Override
    protected void onDestroy() {
        noAdHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Removed so the singleton stops calling into this finished activity.
        ReceiveScanner.getInstance().removeListener(dataListener);
    }

    /**
     * Keeps non-null items for which isFlag(FLAG_ZIPMODEL) is true. Each item joins every existing
     * group whose isGroupOf accepts it, skipping children already present. An item no group accepts
     * starts a new group. For example, A, B, A, where B fits A's group, gives one group.
     */
    private List<ReceiveAppBean> groupItems(List<BaseDataBean> items) {
        List<ReceiveAppBean> groups = new ArrayList<>();
        for (BaseDataBean item : items) {
            if (item != null && (item.isFlag(BaseDataBean.FLAG_ZIPMODEL))) {
                boolean added = false;
                for (ReceiveAppBean group : groups) {
                    if (group.isGroupOf(item)) {
                        added = true;
                        // List.contains compares with BaseDataBean's equals, so that decides what
                        // counts as a duplicate child.
                        if (!group.getChildren().contains(item)) {
                            group.addChild(item);
                        }
                    }
                }
                if (!added) {
                    groups.add(new ReceiveAppBean(item));
                }
            }
        }
        return groups;
    }
}
