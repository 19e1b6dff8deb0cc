/*
 * Lists received video files as expandable groups, using the shared ReceiveScanner singleton as
 * its data source. onCreate sets up the title bar, shows the progress bar and registers a
 * ScanListener. If the scanner has already loaded, the list is drawn at once; otherwise drawing
 * waits for onScanFinished. showData keeps only video beans, groups them through buildGroups,
 * gives the groups to the adapter and expands every group. The sort dialog reorders the children
 * inside each existing group in place, and onDestroy drops any pending no-ad callback and
 * unregisters the listener.
 */
package com.my.file.free.function.transfer.fragment.receive;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.my.file.free.R;
import com.my.file.free.function.filesort.FileSortUtils;
import com.my.file.free.function.noad.NoAdDialogManager;
import com.my.file.free.function.transfer.fragment.receive.bean.ReceiveVideoBean;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.ui.dialog.SortDialog;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.ui.widget.CommonStatusView;
import com.my.file.free.ui.widget.ExpandableGroupAdapter;
import com.my.file.free.ui.widget.FloatingGroupExpandableListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.PreferenceCache;
import unnamed.VideoGroupAdapter;

public class ReceiveVideoActivity extends AppCompatActivity {
    /**
     * Created with the activity, so it posts to the looper of the thread that builds the activity;
     * onDestroy clears anything still queued on it.
     */
    private final Handler noAdHandler = new Handler();

    private FloatingGroupExpandableListView listView;
    private VideoGroupAdapter<ReceiveVideoBean> adapter;
    private View progressBar;
    private CommonStatusView statusView;
    private SearchTitleView titleView;
    private ScanListener dataListener;
    /**
     * Passed to SortDialog as the current choice and replaced by each selection; in the switch
     * below, 9 means date, descending.
     */
    private int sortType = 9;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same layout and view ids are used by the other receive screens, which is why the
        // list id says image.
        setContentView(R.layout.activity_receive_image);
        listView = findViewById(R.id.image_list);
        titleView = findViewById(R.id.search_title);
        titleView.setTitleName(getString(R.string.video_title));
        titleView.setDisplayVisibility(false);
        titleView.setSortVisibility(true);
        titleView.setSearchIconVisibility(false);
        titleView.setClickCallBack(new SearchTitleListener() {
            @Override
            public void onBackClick() {
                super.onBackClick();
                finish();
            }

            @Override
            public void onSortClick() {
                super.onSortClick();
                showSortDialog();
            }
        });

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        statusView = (CommonStatusView) findViewById(R.id.status);
        statusView.setStatus(getString(R.string.empty_video), R.drawable.ic_empty_novideos);
        adapter = new VideoGroupAdapter<>(this);
        // The list view gets the ExpandableGroupAdapter wrapper, while the activity keeps the
        // inner adapter to set groups, read them back for sorting and notify changes.
        listView.setAdapter(new ExpandableGroupAdapter(adapter));

        dataListener = new ScanListener() {
            @Override
            public void onScanStart() {

            }

            @Override
            public void onScanFinished(List<BaseDataBean> list) {
                // The list argument is ignored, and the scanner's current files are read again, so
                // the screen shows whatever getFiles() holds when the callback fires.
                showData(ReceiveScanner.getInstance().getFiles());
            }
        };

        // The listener is registered before loaded is checked, so a scan that finishes after this
        // point still reaches showData.
        ReceiveScanner.getInstance().addListener(dataListener);
        if (ReceiveScanner.loaded) {
            showData(ReceiveScanner.getInstance().getFiles());
        }
        checkNoAdDialog();
    }

    // Shows the no-ad dialog once, when the launching intent asks for it.
    public void checkNoAdDialog() {
        // The key is shared with the other receive screens, so whichever screen shows the dialog
        // first stops it from showing in the rest.
        boolean isShow = PreferenceCache.getInstance(this).getBoolean("SHOW_NOADDIALOG", false);
        boolean needShow = getIntent().getBooleanExtra(NoAdDialogManager.needShowNoAdKey, false);
        if (!isShow && needShow) {
            // The flag is saved before the 1000 ms delay, so the dialog counts as shown even if
            // the activity is destroyed first and the callback is removed.
            PreferenceCache.getInstance(this).putBoolean("SHOW_NOADDIALOG", true);
            noAdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new NoAdDialogManager().showDialog(ReceiveVideoActivity.this);
                }
            }, 1000);
        }
    }

    private void showSortDialog() {
        SortDialog sortDialog = new SortDialog(this, sortType, new SortDialog.OnSortSelectedListener() {
            @Override
            public void onSortSelected(int type) {
                sortType = type;
                // Before any groups are set, the list may be null; the new type is still stored
                // for the next time the dialog opens.
                List<ReceiveVideoBean> data = adapter.getGroups();
                if (data == null)
                    return;

                // Only the children list of each group is sorted, in place, and the groups keep
                // their order. A type outside 4 to 11 leaves the children as they are.
                for (int i = 0; i < data.size(); i++) {
                    List<BaseDataBean> children = data.get(i).getChildren();
                    // 4-7 sort ascending, 8-11 sort descending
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
            }
        });
        sortDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Pending callbacks are removed before teardown so the delayed dialog never runs against a
        // destroyed activity.
        noAdHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Unregistering stops the singleton scanner from calling showData on this finished
        // activity and from keeping a reference to it.
        ReceiveScanner.getInstance().removeListener(dataListener);
    }

    /**
     * files must not be null. For example, three beans of which two are videos that isGroupOf puts
     * together give one group, so the status is hidden and group 0 is expanded. No videos at all
     * leaves the status showing. The progress bar is hidden in every case.
     */
    public void showData(List<BaseDataBean> files) {
        if (files.size() > 0) {
            List<ReceiveVideoBean> data = buildGroups(files);
            adapter.setGroups(data);
            int groupCount = data.size();
            if (groupCount > 0) {
                statusView.setVisibility(View.GONE);
                for (int i = 0; i < groupCount; i++) {
                    // Each group is expanded so that its videos show without a tap.
                    listView.expandGroup(i);
                }
            } else {
                statusView.setVisibility(View.VISIBLE);
            }
        } else {
            statusView.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }

    // Puts each video into the groups it belongs to; a video matching no group starts a new one.
    private List<ReceiveVideoBean> buildGroups(List<BaseDataBean> imagePaths) {
        List<ReceiveVideoBean> data = new ArrayList<>();
        for (BaseDataBean path : imagePaths) {
            // Nulls and beans failing isFlag(FLAG_VIDEO) are skipped.
            if (path == null || !path.isFlag(BaseDataBean.FLAG_VIDEO))
                continue;

            // added turns true if any group matches. The bean joins every matching group that
            // doesn't already contain it by equals, so a bean matching two groups appears in both.
            boolean added = false;
            for (ReceiveVideoBean group : data) {
                if (group.isGroupOf(path)) {
                    added = true;
                    if (!group.getChildren().contains(path)) {
                        group.addChild(path);
                    }
                }
            }
            if (!added) {
                // The new group is built from this bean, and later beans are tested against it
                // with isGroupOf.
                data.add(new ReceiveVideoBean(path));
            }
        }
        return data;
    }

}
