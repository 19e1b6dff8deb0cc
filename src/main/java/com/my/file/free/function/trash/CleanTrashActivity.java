/*
 * Drives one junk scan and its cleanup from the UI thread. onCreate registers for EventBus events
 * and starts a scan over six fixed groups. Path, size and state events from the scan then update
 * the list, the byte counts and the clean button. SCAN_FINISH fills the groups from CleanManager's
 * result lists. After that, the clean button animates the checked groups away and opens the next
 * screen. scanDone separates the scanning phase from the result phase and decides whether
 * onDestroy must stop a running scan.
 */
package com.my.file.free.function.trash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.commomview.GroupSelectBox.SelectState;
import com.my.file.free.function.cleanresult.NoNeedCleanActivity;
import com.my.file.free.function.scanframe.bean.common.itemcommon.GroupType;
import com.my.file.free.function.scanframe.clean.event.CleanCheckedFileSizeEvent;
import com.my.file.free.function.scanframe.clean.event.CleanNoneCheckedEvent;
import com.my.file.free.function.scanframe.clean.event.CleanProgressDoneEvent;
import com.my.file.free.function.scanframe.clean.event.CleanScanDoneEvent;
import com.my.file.free.function.scanframe.clean.event.CleanScanFileSizeEvent;
import com.my.file.free.function.scanframe.clean.event.CleanScanPathEvent;
import com.my.file.free.function.scanframe.clean.event.CleanStateEvent;
import com.my.file.free.function.trash.adapter.TrashGroupAdapter;
import com.my.file.free.function.trash.adapter.TrashGroupAdapter2;
import com.my.file.free.util.FileSizeFormatter2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import unnamed.CleanGroup;
import unnamed.CleanManager;
import unnamed.ItemUtils;

/**
 * The junk scan screen. It runs the scan, shows one group per kind of junk with a wheel until the
 * group is done and the bytes found so far, then lists what was found for the user to check. The
 * clean button clears the checked groups one by one and hands on to CleanAnimationActivity, which
 * deletes them.
 */
public class CleanTrashActivity extends BaseActivity {
    /**
     * Request code of the app details page opened from an app's cache entry.
     */
    private static final int REQUEST_APP_DETAILS = 898;

    private ExpandableListView listView;
    private RecyclerView clearList;
    private TextView sizeText;
    private TextView pathText;
    private TextView cleanButton;
    private CleanManager cleanManager;
    private TrashGroupAdapter adapter;
    /**
     * One group per kind of junk, in display order; onScanFinished removes empty groups from this
     * same list, so the adapter sees the removals.
     */
    private final List<CleanGroup> groups = new ArrayList<>();
    /**
     * False from startScan until onScanFinished. It gates path updates, the clean button, a
     * repeated finish event and rescans.
     */
    private boolean scanDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_trash);
        listView = (ExpandableListView) findViewById(R.id.clean_trash_list);
        clearList = (RecyclerView) findViewById(R.id.clean_trash_clear_list);
        sizeText = (TextView) findViewById(R.id.clean_trash_size);
        pathText = (TextView) findViewById(R.id.clean_trash_path);
        cleanButton = (TextView) findViewById(R.id.clean_trash_button);
        findViewById(R.id.clean_trash_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clean();
            }
        });
        cleanManager = CleanManager.getInstance(this);
        // Registering comes before the scan starts, so the scan's first events reach this screen.
        EventBus.getDefault().register(this);
        startScan();
    }

    private void startScan() {
        // Stays set for the whole scan and is cleared in onScanFinished or in onDestroy.
        TheApplication.isScanning = true;
        scanDone = false;
        groups.clear();
        // The six kinds of junk; itemsOf maps each of them to its CleanManager result list.
        for (GroupType type : new GroupType[]{GroupType.APP_CACHE, GroupType.RESIDUE, GroupType.AD,
                GroupType.TEMP, GroupType.APK, GroupType.BIG_FILE}) {
            groups.add(new CleanGroup(this, new ArrayList(), type));
        }
        adapter = new TrashGroupAdapter(groups, this);
        listView.setAdapter(adapter);
        // Stays disabled until a finished scan has something checked.
        cleanButton.setEnabled(false);
        updateSizes();
        cleanManager.startScan();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CleanScanDoneEvent event) {
        for (CleanGroup group : groups) {
            group.refreshDone();
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CleanProgressDoneEvent event) {
        for (CleanGroup group : groups) {
            if (group.getGroupType() == event.getGroupType()) {
                // Opens the group whose part of the scan has ended, while the others keep waiting.
                group.setOpen(true);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CleanScanPathEvent event) {
        // After the scan ends, a late path event can't overwrite the done message.
        if (!scanDone) {
            pathText.setText(event.getPath());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CleanScanFileSizeEvent event) {
        updateSizes();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CleanCheckedFileSizeEvent event) {
        updateSizes();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CleanNoneCheckedEvent event) {
        // Enabled only when the scan is done and the event is NOT_NOTE; any other value, or an
        // event during the scan, disables the button.
        cleanButton.setEnabled(scanDone && event == CleanNoneCheckedEvent.NOT_NOTE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CleanStateEvent event) {
        // A repeated SCAN_FINISH does nothing, while a rescan from startScan resets scanDone so
        // its finish is handled again.
        if (event == CleanStateEvent.SCAN_FINISH && !scanDone) {
            onScanFinished();
        }
    }

    /**
     * Each group takes a copy of its list, largest first, so opening an entry doesn't change the
     * scan's own lists; groups with nothing found go. With nothing found at all, the "phone is
     * clean" screen takes over.
     */
    private void onScanFinished() {
        scanDone = true;
        TheApplication.isScanning = false;
        pathText.setText(R.string.clean_trash_scan_done);
        boolean anyChecked = false;
        // Walking backward means removing the group at i doesn't shift the groups not yet visited.
        for (int i = groups.size() - 1; i >= 0; i--) {
            CleanGroup group = groups.get(i);
            ArrayList items = new ArrayList(itemsOf(group.getGroupType()));
            if (items.isEmpty()) {
                groups.remove(i);
                continue;
            }
            ItemUtils.sortItems(items);
            group.setItems(items);
            // Every item starts checked; anyChecked then records whether any group ended up with
            // something selected.
            group.selectAll();
            group.refreshDone();
            group.setOpen(true);
            anyChecked |= group.getSelectState() != SelectState.NONE_SELECTED;
        }
        if (groups.isEmpty()) {
            startActivity(new Intent(this, NoNeedCleanActivity.class));
            // Finishing here means going back never returns to an empty list.
            finish();
            return;
        }
        adapter.notifyDataSetChanged();
        cleanButton.setEnabled(anyChecked);
        updateSizes();
    }

    /**
     * TEMP reads getAppItems, APK reads getSystemItems, and BIG_FILE, like any other type, falls
     * to getFileItems.
     */
    private List itemsOf(GroupType type) {
        switch (type) {
            case APP_CACHE:
                return cleanManager.getCacheItems();
            case RESIDUE:
                return cleanManager.getResidueItems();
            case AD:
                return cleanManager.getAdItems();
            case TEMP:
                return cleanManager.getAppItems();
            case APK:
                return cleanManager.getSystemItems();
            default:
                return cleanManager.getFileItems();
        }
    }

    private void updateSizes() {
        long found = 0;
        // The found total is the sum over every CleanScanFileSizeEvent value; for example, 10 MB
        // of cache and 5 MB of APKs show 15 MB.
        for (CleanScanFileSizeEvent event : CleanScanFileSizeEvent.values()) {
            found += event.getSize();
        }
        sizeText.setText(FileSizeFormatter2.formatSize(found));
        // The button label shows the checked total, which changes as the user checks and unchecks
        // items.
        cleanButton.setText(getString(R.string.clean_trash_clean_btn,
                FileSizeFormatter2.formatSize(CleanCheckedFileSizeEvent.getJunkFileAllSize(true))));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The checked groups leave the screen one by one, then the clean screen takes over with the
     * checked bytes and where the scan was started from.
     */
    private void clean() {
        // Captured at the click, before the list animates away, so the next screen receives the
        // size that was checked at that moment.
        final long junkSize = CleanCheckedFileSizeEvent.getJunkFileAllSize(true);
        List<CleanGroup> checkedGroups = new ArrayList<>();
        List<Long> sizes = new ArrayList<>();
        for (CleanGroup group : groups) {
            if (group.getSelectState() != SelectState.NONE_SELECTED) {
                checkedGroups.add(group);
                // Sizes are added in the same order as checkedGroups, so the clear adapter can
                // pair each group with its size by index.
                sizes.add(CleanCheckedFileSizeEvent.get(group.getGroupType()).getSize());
            }
        }
        // Disabled so a second click can't start another removal pass.
        cleanButton.setEnabled(false);
        listView.setVisibility(View.GONE);
        clearList.setVisibility(View.VISIBLE);
        clearList.setLayoutManager(new LinearLayoutManager(this));
        TrashGroupAdapter2 clearAdapter = new TrashGroupAdapter2(checkedGroups, sizes);
        clearList.setAdapter(clearAdapter);
        clearAdapter.setClearListener(new TrashGroupAdapter2.OnClearListener() {
            @Override
            public void onCleared() {
                Intent intent = new Intent(CleanTrashActivity.this, CleanAnimationActivity.class);
                intent.putExtra("junk_size", junkSize);
                // The three entry flags are passed on unchanged and are false when they are
                // absent.
                intent.putExtra("form_guide", getIntent().getBooleanExtra("form_guide", false));
                intent.putExtra("form_low", getIntent().getBooleanExtra("form_low", false));
                intent.putExtra("form_uninstall", getIntent().getBooleanExtra("form_uninstall", false));
                startActivity(intent);
                finish();
            }
        });
        // The listener is set first, then removal starts; onCleared opens the clean screen and
        // closes this one.
        clearAdapter.removeItemsGradually();
    }

    /**
     * Back from an app's details page, where its cache may have been cleared: the scan runs again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A rescan happens only after a finished scan; a result that arrives during a scan is
        // ignored, and the result code is not checked.
        if (requestCode == REQUEST_APP_DETAILS && scanDone) {
            startScan();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // A scan is stopped only while it is still running; after it has finished there is nothing
        // to stop.
        if (!scanDone) {
            cleanManager.stopScan();
        }
        TheApplication.isScanning = false;
        super.onDestroy();
    }
}
