/*
 * Shows the app manager as an expandable list of groups built by ApkManagerPresenter, with the
 * inherited fromTransfer flag switching between two modes. With the flag set, tapping a row
 * toggles its selection in TransferSelectionManager, and the send button calls startSend. Without
 * it, tapping an APK file opens the file. The presenter reports back through onListChanged and
 * onGroupsLoaded, which hand the groups to the inner GroupAdapter and expand the flagged groups
 * again.
 */
package com.my.file.free.function.apkmanager;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.function.transfer.activity.SendBaseActivity;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.util.FileSizeFormatter2;
import com.my.file.free.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.PackageManagerProvider;

/**
 * Lists the installed user and system apps and the APK files found on the storage. Opened from the
 * transfer picker, a tap picks an app or APK to send.
 */
public class AppManagerActivity extends SendBaseActivity implements ApkListContracts.AppListCallback {
    private ApkManagerPresenter presenter;
    private ExpandableListView listView;
    private ProgressBar loading;
    /**
     * Created with the activity, so listView can take it in onCreate before any groups exist; it
     * starts with an empty list.
     */
    private final GroupAdapter adapter = new GroupAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);
        SearchTitleView titleView = (SearchTitleView) findViewById(R.id.search_title);
        titleView.setTitleName(getString(R.string.app_manager_title));
        titleView.setDisplayVisibility(false);
        titleView.setSortVisibility(false);
        titleView.setSearchIconVisibility(false);
        titleView.setClickCallBack(new SearchTitleListener() {
            @Override
            public void onBackClick() {
                super.onBackClick();
                finish();
            }
        });
        loading = (ProgressBar) findViewById(R.id.loading);
        listView = (ExpandableListView) findViewById(R.id.app_expand_lv);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                onChildTapped(adapter.getChild(groupPosition, childPosition));
                // Returning true marks the click as handled.
                return true;
            }
        });
        View send = findViewById(R.id.send);
        // The view bootom_send is visible only in transfer mode, where there are picked rows to
        // send.
        findViewById(R.id.bootom_send).setVisibility(fromTransfer ? View.VISIBLE : View.GONE);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSend();
            }
        });

        presenter = new ApkManagerPresenter(this, new ApkProviderImpl());
        // The presenter is told the mode before loading starts.
        presenter.setFromPackageManager(fromTransfer);
        presenter.startLoad(getIntent());
        // Outside transfer mode the list is built at once from the presenter. In transfer mode no
        // list is built here, so the progress bar stays until onGroupsLoaded or onListChanged is
        // called.
        if (!fromTransfer) {
            onListChanged();
        }
    }

    private void onChildTapped(AppChildBean child) {
        if (fromTransfer) {
            // The bean's own flag is flipped and then mirrored in the shared selection manager, so
            // the two agree; notifyDataSetChanged redraws the check icon.
            child.selected = !child.selected;
            if (child.selected) {
                TransferSelectionManager.getInstance().addAppBean(child);
            } else {
                TransferSelectionManager.getInstance().removeAppBean(child);
            }
            adapter.notifyDataSetChanged();
        } else if (child.type == AppChildBean.Type.APK_FILE) {
            FileUtils.openFile(this, new File(child.fullPath));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        presenter.release();
        super.onDestroy();
    }

    @Override
    public void onListChanged() {
        // Rebuilds the whole group list synchronously from the presenter and shows it the same way
        // as a load result.
        onGroupsLoaded(presenter.buildGroupList());
    }

    @Override
    public void onGroupsLoaded(List<AppGroupBean> groups) {
        loading.setVisibility(View.GONE);
        // The outer list is copied, so later changes to the caller's list do not change the
        // adapter's group count; the child lists are still shared.
        adapter.groups = new ArrayList<>(groups);
        adapter.notifyDataSetChanged();
        // Expansion runs after notifyDataSetChanged, so each index names a group the list already
        // knows; for example, groups flagged true, false, true expand at positions 0 and 2.
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).expanded) {
                listView.expandGroup(i);
            }
        }
    }

    /**
     * Reads groups and children straight from the beans; because hasStableIds is false, the ids
     * are just positions.
     */
    private class GroupAdapter extends BaseExpandableListAdapter {
        private List<AppGroupBean> groups = new ArrayList<>();

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).getChildren().size();
        }

        @Override
        public AppGroupBean getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public AppChildBean getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getChildren().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Rows are recycled: only a null convertView is inflated, and every field is set again
            // below so no value from an earlier row remains.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_app_group, parent, false);
            }
            AppGroupBean group = getGroup(groupPosition);
            ((TextView) convertView.findViewById(R.id.tv_group_title)).setText(group.title);
            ((TextView) convertView.findViewById(R.id.tv_group_count)).setText(String.valueOf(group.getChildren().size()));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_app_child, parent, false);
            }
            AppChildBean child = getChild(groupPosition, childPosition);
            ImageView icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
            // A child with an ApplicationInfo gets its icon loaded through the shared package
            // manager; a child without one gets the default icon.
            if (child.appInfo != null) {
                PackageManager pm = PackageManagerProvider.getInstance().getPackageManager();
                icon.setImageDrawable(child.appInfo.loadIcon(pm));
            } else {
                icon.setImageResource(R.drawable.app_icon);
            }
            ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(child.title);
            // APK files show the file's size, and installed apps show their app size.
            long size = child.type == AppChildBean.Type.APK_FILE ? child.fileSize : child.appSize;
            ((TextView) convertView.findViewById(R.id.tv_app_size)).setText(FileSizeFormatter2.formatSize(size));
            ((TextView) convertView.findViewById(R.id.tv_app_date)).setText(child.dateText);
            ImageView check = (ImageView) convertView.findViewById(R.id.iv_app_check);
            // Visibility and image are both set on every bind, so a recycled view never keeps a
            // stale check state.
            check.setVisibility(fromTransfer ? View.VISIBLE : View.GONE);
            check.setImageResource(child.selected ? R.drawable.choose_all : R.drawable.choose_none);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
