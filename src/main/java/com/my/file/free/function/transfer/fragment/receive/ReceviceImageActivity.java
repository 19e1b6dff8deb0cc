/*
 * Lists received images as expandable groups. Unlike the scanner-driven receive screens, it loads
 * its data itself with an AsyncTask that queries the MediaStore. onCreate sets up the title bar
 * with sorting, the progress bar and the adapter, checks the no-ad dialog and starts
 * ImageLoadTask. The task collects image paths containing ReceiveDirs.cachePath in the background.
 * Back on the main thread, it sets loaded, calls showData and hides the progress bar. The sort
 * dialog reorders children within each group in place. onDestroy cancels the task if it has not
 * delivered, and removes the pending dialog callback.
 */
package com.my.file.free.function.transfer.fragment.receive;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.filesort.FileSortUtils;
import com.my.file.free.function.noad.NoAdDialogManager;
import com.my.file.free.function.transfer.fragment.receive.bean.ReceiveImageGroup;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.ui.dialog.SortDialog;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.ui.widget.CommonStatusView;
import com.my.file.free.ui.widget.ExpandableGroupAdapter;
import com.my.file.free.ui.widget.FloatingGroupExpandableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.PictureGroupAdapter;
import unnamed.PreferenceCache;

public class ReceviceImageActivity extends AppCompatActivity {
    /**
     * Posts the delayed no-ad dialog on the looper of the thread that builds the activity;
     * onDestroy clears it.
     */
    private final Handler noAdHandler = new Handler();

    private FloatingGroupExpandableListView listView;
    private PictureGroupAdapter<ReceiveImageGroup> adapter;
    private View progressBar;
    private CommonStatusView statusView;
    private SearchTitleView titleView;
    private ImageLoadTask loadTask;
    /**
     * Passed to SortDialog as the current choice; in the switch below, 9 means date, descending.
     */
    private int sortType = 9;
    /**
     * Set on the main thread when results are delivered; onDestroy reads it to skip cancelling a
     * task that has already finished.
     */
    private boolean loaded;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_image);
        listView = findViewById(R.id.image_list);
        titleView = findViewById(R.id.search_title);
        titleView.setTitleName(getString(R.string.image_title));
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
        statusView = findViewById(R.id.status);
        statusView.setStatus(getResources().getString(R.string.empty_images), R.drawable.ic_empty_noimages);
        adapter = new PictureGroupAdapter<>(this);
        listView.setAdapter(new ExpandableGroupAdapter(adapter));
        checkNoAdDialog();
        loadTask = new ImageLoadTask();
        // execute() runs loadImagePaths off the main thread and hands its list to onPostExecute on
        // the main thread.
        loadTask.execute();
    }

    // Shows the no-ad dialog once, when the launching intent asks for it.
    public void checkNoAdDialog() {
        // The key is shared with the other receive screens, so the dialog shows in only the first
        // screen that qualifies.
        boolean isShow = PreferenceCache.getInstance(this).getBoolean("SHOW_NOADDIALOG", false);
        boolean needShow = getIntent().getBooleanExtra(NoAdDialogManager.needShowNoAdKey, false);
        if (!isShow && needShow) {
            // The flag is saved before the 1000 ms delay, so the dialog counts as shown even if
            // the activity is destroyed before it appears.
            PreferenceCache.getInstance(this).putBoolean("SHOW_NOADDIALOG", true);
            noAdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new NoAdDialogManager().showDialog(ReceviceImageActivity.this);
                }
            }, 1000);
        }
    }

    private void showSortDialog() {
        SortDialog sortDialog = new SortDialog(this, sortType, new SortDialog.OnSortSelectedListener() {
            @Override
            public void onSortSelected(int type) {
                sortType = type;
                // Before the task delivers, the adapter may hold no groups; the chosen type is
                // still kept for the next dialog.
                List<ReceiveImageGroup> data = adapter.getGroups();
                if (data == null)
                    return;

                // Each group's children are sorted in place and the group order stays the same.
                // Types outside 4 to 11 change nothing.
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

    /**
     * Unlike the other receive screens, this method never hides the status view or the progress
     * bar. A non-empty list that yields zero groups leaves the status as it was, and
     * onImagesLoaded hides the progress bar.
     */
    public void showData(List<BaseDataBean> files) {
        if (files.size() > 0) {
            List<ReceiveImageGroup> data = buildGroups(files);
            adapter.setGroups(data);
            int groupCount = data.size();
            if (groupCount > 0) {
                for (int i = 0; i < groupCount; i++) {
                    // Every group is expanded so that all images show without a tap.
                    listView.expandGroup(i);
                }
            }
        } else {
            statusView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending callbacks are removed before teardown so the dialog cannot show on a destroyed
        // activity.
        noAdHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (loadTask != null && !loaded) {
            // cancel(true) may interrupt the background thread. A cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so showData never runs for this activity.
            loadTask.cancel(true);
        }
    }

    // Queries the media store for images stored under the receive folder.
    public class ImageLoadTask extends AsyncTask<Void, String, List<BaseDataBean>> {

        /**
         * Kept as a field so the finally block can close whatever cursor the query returned.
         */
        private Cursor cursor;
        /**
         * Only the file path column is requested, since each row is turned into a File.
         */
        private String[] projection = {MediaStore.Images.Media.DATA};

        protected List<BaseDataBean> loadImagePaths(Void... empty) {
            List<BaseDataBean> imagePaths = new ArrayList<>();
            String path = ReceiveDirs.cachePath;
            try {
                // LIKE with % on both sides matches any path that contains cachePath anywhere, not
                // only as a prefix. For example, a cachePath of /a/b matches /x/a/b/c.jpg.
                String selection = projection[0]
                        + "  like '%" + path + "%' ";
                // Rows come back newest-modified first, and that order carries into buildGroups
                // and the initial child order.
                cursor = TheApplication.getInstance().getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection, selection, null, "date_modified desc");
                // A null cursor or any query error goes to the empty catch, and the list collected
                // so far, possibly empty, is returned.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        // Checked on each row so that a cancel from onDestroy stops the walk
                        // early.
                        if (isCancelled())
                            break;
                        String p = cursor.getString(cursor.getColumnIndex(projection[0]));
                        File file = new File(p);
                        // Only files that ReceiveScanner accepts are turned into beans; the rest
                        // are skipped.
                        if (ReceiveScanner.getInstance().isValidFile(file)) {
                            imagePaths.add(new BaseDataBean(file));
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
            } finally {
                // Runs on success, error or cancel, so the cursor is closed on every path that
                // opened it.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return imagePaths;
        }

        @Override
        protected List<BaseDataBean> doInBackground(Void... empty) {
            return loadImagePaths(empty);
        }

        protected void onImagesLoaded(List<BaseDataBean> imagePaths) {
            // AsyncTask's own onPostExecute does nothing by default, and this code already runs on
            // the main thread because it is called from the override below.
            super.onPostExecute(imagePaths);
            // loaded is set before the list is drawn, so a later onDestroy does not cancel a task
            // that has finished.
            loaded = true;
            showData(imagePaths);
            // Hidden here because showData on this screen never touches the progress bar.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(List<BaseDataBean> bases) {
            onImagesLoaded(bases);
        }
    }

    // Puts each image into the groups it belongs to; an image matching no group starts a new one.
    private List<ReceiveImageGroup> buildGroups(List<BaseDataBean> imagePaths) {
        List<ReceiveImageGroup> data = new ArrayList<>();
        for (BaseDataBean path : imagePaths) {
            // Nulls and beans failing isFlag(FLAG_IMAGE) are skipped.
            if (path == null || !path.isFlag(BaseDataBean.FLAG_IMAGE))
                continue;

            // The bean joins every matching group that does not already contain it by equals, so
            // it can appear in several groups but only once in each.
            boolean added = false;
            for (ReceiveImageGroup group : data) {
                if (group.isGroupOf(path)) {
                    added = true;
                    if (!group.getChildren().contains(path)) {
                        group.addChild(path);
                    }
                }
            }
            if (!added) {
                // With no matching group, this image seeds a new group for later images to match
                // against.
                data.add(new ReceiveImageGroup(path));
            }
        }
        return data;
    }

}
