/*
 * Shows received audio files as expanded groups from the ReceiveScanner singleton, with a sort
 * option over each group's children. onCreate registers a ScanListener that clears the adapter
 * when a scan starts and reloads getFiles when it ends. It also loads at once if the scanner's
 * static loaded flag is already set. Unlike the compressed-file screen, loadList groups and
 * updates the views directly on the calling thread. The sort dialog reorders children through
 * FileSortUtils and keeps the chosen mode for the next time it opens, and onDestroy removes the
 * listener and any pending no-ad dialog post.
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
import com.my.file.free.function.transfer.fragment.receive.bean.ReceiveAudioBean;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.ui.dialog.SortDialog;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.ui.widget.CommonStatusView;
import com.my.file.free.ui.widget.ExpandableGroupAdapter;
import com.my.file.free.ui.widget.FloatingGroupExpandableListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.MusicGroupAdapter;
import unnamed.PreferenceCache;

public class ReceviveMusicActivity extends AppCompatActivity {
    private final Handler noAdHandler = new Handler();
    private FloatingGroupExpandableListView listView;

    private MusicGroupAdapter<ReceiveAudioBean> adapter;

    private View progressBar;

    private CommonStatusView statusView;

    private ScanListener dataListener;
    private SearchTitleView titleView;
    /**
     * The mode code handed to SortDialog; 9 is the case that sorts by date descending. loadList
     * does not apply it, so only a selection in the dialog sorts.
     */
    private int sortMode=9;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_image);
        listView = findViewById(R.id.image_list);

        titleView = findViewById(R.id.search_title);
        titleView.setTitleName(getString(R.string.music_title));
        titleView.setDisplayVisibility(false);
        titleView.setSortVisibility(false);
        titleView.setSearchIconVisibility(false);
        // Overrides the false set just above, so the sort icon is shown.
        titleView.setSortVisibility(true);
        titleView.setClickCallBack(new SearchTitleListener() {
            @Override
            public void onBackClick() {
                super.onBackClick();
                ReceviveMusicActivity.this.finish();
            }

            @Override
            public void onSortClick() {
                super.onSortClick();
                showSortDialog();
            }
        });

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        statusView = findViewById(R.id.status);
        statusView.setStatus(getResources().getString(R.string.empty_Music), R.drawable.ic_empty_novmusic);
        adapter = new MusicGroupAdapter(this);
        listView.setAdapter(new ExpandableGroupAdapter(adapter));
        dataListener = new ScanListener() {
            @Override
            public void onScanStart() {
                // Empties the adapter as soon as a scan begins, so stale groups are not shown
                // while the scanner's lists are being refilled.
                adapter.setGroups(null);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onScanFinished(List<BaseDataBean> list) {
                // Same list object that onScanFinished receives, since doScan returns the files
                // field.
                loadList(ReceiveScanner.getInstance().getFiles());

            }
        };
        ReceiveScanner.getInstance().addListener(dataListener);
        // Covers a scan that finished before this screen existed; a running scan reaches the
        // screen through dataListener instead.
        if (ReceiveScanner.loaded) {
            loadList(ReceiveScanner.getInstance().getFiles());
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
                    new NoAdDialogManager().showDialog(ReceviveMusicActivity.this);
                }
            }, 1000L);
        }
    }


    private void showSortDialog() {
        SortDialog dialog = new SortDialog(this, this.sortMode, new SortDialog.OnSortSelectedListener() {
            @Override
            public void onSortSelected(int mode) {
                // Stored before the null check, so the dialog reopens on this mode even when there
                // were no groups to sort.
                ReceviveMusicActivity.this.sortMode = mode;
                List<ReceiveAudioBean> list=adapter.getGroups();
                if(list==null)
                    return;
                for(int i =0;i<list.size();i++){
                    // Only the children within each group go to FileSortUtils; the order of the
                    // groups themselves is left as it is.
                    List<BaseDataBean> child=list.get(i).getChildren();
                // Codes 4 to 7 sort ascending and 8 to 11 descending, by name, date, type and size
                // in that order; any other code leaves the children unchanged.
                switch (mode) {
                    case 4:
                        FileSortUtils.sortByName(child, FileSortUtils.SortType.ASC);
                        break;
                    case 8:
                        FileSortUtils.sortByName(child, FileSortUtils.SortType.DESC);
                        break;
                    case 5:
                        FileSortUtils.sortByDate(child, FileSortUtils.SortType.ASC);
                        break;
                    case 9:
                        FileSortUtils.sortByDate(child, FileSortUtils.SortType.DESC);
                        break;
                    case 6:
                        FileSortUtils.sortByType(child, FileSortUtils.SortType.ASC);
                        break;
                    case 10:
                        FileSortUtils.sortByType(child, FileSortUtils.SortType.DESC);
                        break;
                    case 7:
                        FileSortUtils.sortBySize(child, FileSortUtils.SortType.ASC);
                        break;
                    case 11:
                        FileSortUtils.sortBySize(child, FileSortUtils.SortType.DESC);
                        break;
                    default:
                        break;
                }
                    // Refreshes once per group; with an empty group list, nothing is refreshed.
                    adapter.notifyDataSetChanged();

                }
            }
        });

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        noAdHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Removed so the singleton stops calling into this finished activity.
        ReceiveScanner.getInstance().removeListener(dataListener);
    }

    public void loadList(final List<BaseDataBean> fileInfoList) {

        // Called from onCreate or onScanFinished, which AsyncTask delivers on the main thread, so
        // the views can be touched directly.
        if (fileInfoList.size() > 0) {
            final List<ReceiveAudioBean> list = groupItems(fileInfoList);
            adapter.setGroups(list);
            int groupCount = list.size();
            // Files without FLAG_AUDIO are dropped by groupItems, so a non-empty list can still
            // yield no groups and show the empty status.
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

        // Reached on every path, so the progress bar hides whether or not anything was found.
        progressBar.setVisibility(View.GONE);


    }

    /**
     * Same grouping as the other receive screens, but keeps non-null items for which
     * isFlag(FLAG_AUDIO) is true. An item no group accepts starts a new group.
     */
    private List<ReceiveAudioBean> groupItems(List<BaseDataBean> items) {
        List<ReceiveAudioBean> groups = new ArrayList<>();
        for (BaseDataBean item : items) {
            if (item != null && (item.isFlag(BaseDataBean.FLAG_AUDIO))) {
                boolean added = false;
                for (ReceiveAudioBean group : groups) {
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
                    groups.add(new ReceiveAudioBean(item));
                }
            }
        }
        return groups;
    }
}
