/*
 * Lists received app files as expandable groups, using the shared ReceiveScanner singleton as its
 * data source. onCreate sets up a title bar with no sort button, shows the progress bar and
 * registers a ScanListener. It draws at once if the scanner has already loaded; otherwise it waits
 * for onScanFinished. showData keeps beans flagged FLAG_APK, groups them through buildGroups and
 * expands each group. onDestroy cancels the pending no-ad callback and unregisters the listener.
 */
package com.my.file.free.function.transfer.fragment.receive;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.my.file.free.R;
import com.my.file.free.function.noad.NoAdDialogManager;
import com.my.file.free.function.transfer.fragment.receive.bean.ReceiveAppBean;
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

public class ReceviceAppActivity extends AppCompatActivity {
    /**
     * Posts the delayed no-ad dialog on the looper of the thread that builds the activity;
     * onDestroy clears it.
     */
    private final Handler noAdHandler = new Handler();

    private FloatingGroupExpandableListView listView;
    private DocumentGroupAdapter<ReceiveAppBean> adapter;
    private View progressBar;
    private CommonStatusView statusView;
    private SearchTitleView titleView;
    private ScanListener dataListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_image);
        listView = findViewById(R.id.image_list);
        titleView = findViewById(R.id.search_title);
        titleView.setTitleName(getString(R.string.main_info_apps));
        titleView.setDisplayVisibility(false);
        // Sorting is turned off here, so this screen has no sort dialog and no sortType.
        titleView.setSortVisibility(false);
        titleView.setSearchIconVisibility(false);
        titleView.setClickCallBack(new SearchTitleListener() {
            @Override
            public void onBackClick() {
                super.onBackClick();
                finish();
            }
        });

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        statusView = (CommonStatusView) findViewById(R.id.status);
        statusView.setStatus(getResources().getString(R.string.empty_apps), R.drawable.ic_empty_app);
        adapter = new DocumentGroupAdapter<>(this);
        // The list view uses the wrapper, while showData works through the inner
        // DocumentGroupAdapter.
        listView.setAdapter(new ExpandableGroupAdapter(adapter));

        dataListener = new ScanListener() {
            @Override
            public void onScanStart() {

            }

            @Override
            public void onScanFinished(List<BaseDataBean> list) {
                // The scan result passed in is ignored; getFiles() is read again, so the screen
                // reflects the scanner's state at callback time.
                showData(ReceiveScanner.getInstance().getFiles());
            }
        };
        // The listener is registered before loaded is checked, so a scan finishing later still
        // triggers showData.
        ReceiveScanner.getInstance().addListener(dataListener);
        if (ReceiveScanner.loaded) {
            showData(ReceiveScanner.getInstance().getFiles());
        }
        checkNoAdDialog();
    }

    // Shows the no-ad dialog once, when the launching intent asks for it.
    public void checkNoAdDialog() {
        // The preference key is the same one the other receive screens use, so the dialog appears
        // in at most one of them.
        boolean isShow = PreferenceCache.getInstance(this).getBoolean("SHOW_NOADDIALOG", false);
        boolean needShow = getIntent().getBooleanExtra(NoAdDialogManager.needShowNoAdKey, false);
        if (!isShow && needShow) {
            // The flag is saved before the delay, so the dialog counts as shown even if the
            // activity is destroyed within the 1000 ms.
            PreferenceCache.getInstance(this).putBoolean("SHOW_NOADDIALOG", true);
            noAdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new NoAdDialogManager().showDialog(ReceviceAppActivity.this);
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending callbacks are removed first so the delayed dialog cannot run on a destroyed
        // activity.
        noAdHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Unregistering stops the singleton scanner from calling back into this activity and
        // holding a reference to it.
        ReceiveScanner.getInstance().removeListener(dataListener);
    }

    public void showData(List<BaseDataBean> files) {
        // files must not be null. No files, or none passing isFlag(FLAG_APK), leaves the empty
        // status showing. The progress bar is hidden either way.
        if (files.size() > 0) {

            List<ReceiveAppBean> data = buildGroups(files);
            adapter.setGroups(data);
            int groupCount = data.size();
            if (groupCount > 0) {
                statusView.setVisibility(View.GONE);
                for (int i = 0; i < groupCount; i++) {
                    // Every group is expanded so that all app files are visible at once.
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

    // Puts each app file into the groups it belongs to; a file matching no group starts a new one.
    private List<ReceiveAppBean> buildGroups(List<BaseDataBean> files) {
        List<ReceiveAppBean> data = new ArrayList<>();
        for (BaseDataBean path : files) {
            if (path == null || !path.isFlag(BaseDataBean.FLAG_APK))
                continue;

            // The bean is added to every matching group that lacks it by equals, so it can appear
            // in several groups but only once in each.
            boolean added = false;
            for (ReceiveAppBean group : data) {
                if (group.isGroupOf(path)) {
                    added = true;
                    if (!group.getChildren().contains(path)) {
                        group.addChild(path);
                    }
                }
            }
            if (!added) {
                // When no group matches, this bean seeds a new group that later beans are tested
                // against.
                data.add(new ReceiveAppBean(path));
            }
        }
        return data;
    }
}
