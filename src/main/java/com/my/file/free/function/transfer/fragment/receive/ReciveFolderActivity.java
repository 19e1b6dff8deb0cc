/*
 * Shows the folders found under the receive Folders directory as expanded groups, reading
 * ReceiveScanner's folders list rather than its files. onCreate registers a ScanListener that
 * reloads getFolders when a scan finishes, and loads at once if the scanner's static loaded flag
 * is already set. loadList groups and updates views directly on the calling thread and always
 * hides the progress bar at the end. onDestroy removes the listener and any pending no-ad dialog
 * post.
 */
package com.my.file.free.function.transfer.fragment.receive;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.my.file.free.R;
import com.my.file.free.function.noad.NoAdDialogManager;
import com.my.file.free.function.transfer.fragment.receive.bean.ReceiveFoldBean;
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

public class ReciveFolderActivity extends AppCompatActivity {
    private final Handler noAdHandler = new Handler();
    private FloatingGroupExpandableListView listView;

    private DocumentGroupAdapter<ReceiveFoldBean> adapter;

    private View progressBar;

    private CommonStatusView statusView;

    /**
     * Kept so onDestroy can remove the same instance it registered.
     */
    ScanListener dataListener;
    private SearchTitleView titleView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_image);
        listView = findViewById(R.id.image_list);

        titleView = findViewById(R.id.search_title);
        titleView.setTitleName(getString(R.string.record_type_file));
        titleView.setDisplayVisibility(false);
        titleView.setSortVisibility(false);
        titleView.setSearchIconVisibility(false);
        titleView.setClickCallBack(new SearchTitleListener() {
            @Override
            public void onBackClick() {
                super.onBackClick();
                ReciveFolderActivity.this.finish();
            }

        });

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        statusView = findViewById(R.id.status);
        statusView.setStatus(getResources().getString(R.string.empty_folder), R.drawable.ic_empty_nolargefiles);
        adapter = new DocumentGroupAdapter(this);
        listView.setAdapter(new ExpandableGroupAdapter(adapter));
        dataListener = new ScanListener() {
            // Nothing is cleared when a scan starts, so earlier groups stay on screen until the
            // reload.
            @Override
            public void onScanStart() {

            }

            @Override
            public void onScanFinished(List<BaseDataBean> list) {
                // The folders list is filled only by a scan that includes an empty subpath;
                // otherwise it stays empty and the empty status shows.
                loadList(ReceiveScanner.getInstance().getFolders());
            }
        };
        ReceiveScanner.getInstance().addListener(dataListener);
        // Covers a scan that finished before this screen existed; a running scan reaches the
        // screen through dataListener instead.
        if (ReceiveScanner.loaded) {
            loadList(ReceiveScanner.getInstance().getFolders());
        }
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
                    new NoAdDialogManager().showDialog(ReciveFolderActivity.this);
                }
            }, 1000L);
        }
    }
    @Override
    protected void onDestroy() {
        noAdHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Removed so the singleton stops calling into this finished activity.
        ReceiveScanner.getInstance().removeListener(dataListener);
    }

    public void loadList(final List<BaseDataBean> fileInfoList) {
        // An empty list skips grouping and shows the empty status right away.
        if (fileInfoList.size() > 0) {
            final List<ReceiveFoldBean> list = groupItems(fileInfoList);
            adapter.setGroups(list);
            int groupCount = list.size();
            // Zero groups means no item had FLAG_FLODER, so the empty status shows instead.
            if (groupCount > 0) {
                statusView.setVisibility(View.GONE);
                for (int position = 0; position < groupCount; position++) {
                    listView.expandGroup(position);
                }
            } else {
                statusView.setVisibility(View.VISIBLE);
            }

        } else {
            statusView.setVisibility(View.VISIBLE);
        }
        // Reached on every path, so the progress bar hides whether or not any folder was found.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Keeps non-null items for which isFlag(FLAG_FLODER) is true. Duplicates inside a group are
     * skipped, and an unmatched item starts a new group.
     */
    private List<ReceiveFoldBean> groupItems(List<BaseDataBean> items) {
        List<ReceiveFoldBean> groups = new ArrayList<>();
        for (BaseDataBean item : items) {
            if (item != null && (item.isFlag(BaseDataBean.FLAG_FLODER))) {
                boolean added = false;
                for (ReceiveFoldBean group : groups) {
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
                    groups.add(new ReceiveFoldBean(item));
                }
            }
        }
        return groups;
    }
}
