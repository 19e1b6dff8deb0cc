/*
 * Groups the images taken from GlobalFileManager into size bands and shows them as expandable
 * groups in list or grid style, so the user can pick images to compress. The same groups feed two
 * adapters, each wrapped in an ExpandableGroupAdapter. Switching style swaps the wrapper in the
 * list view and re-expands the groups that were open in the other wrapper. Selection lives in
 * CompressSelectionManager. onResume copies it back onto the beans and groups, a SearchEvent
 * refreshes the count, and the bottom bar opens CompressTwoDetailActivity only when something is
 * selected. onDestroy clears that selection.
 */
package com.my.file.free.function.compress;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.eventbus.SearchEvent;
import com.my.file.free.function.compress.bean.CompressImageGroup;
import com.my.file.free.function.filesort.FileSortUtils;
import com.my.file.free.function.search.view.SearchActivity;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.ui.dialog.SortDialog;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.ui.widget.ExpandableGroupAdapter;
import com.my.file.free.ui.widget.FloatingGroupExpandableListView;
import com.my.file.free.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.DocGroupAdapter;
import unnamed.PictureGroupAdapter2;

public class CompressListActivity extends AppCompatActivity {

    private FloatingGroupExpandableListView listView;
    private SearchTitleView titleView;

    /**
     * Two renderings of the same groups: rows and a picture grid.
     */
    DocGroupAdapter<CompressImageGroup> listStyleAdapter;
    PictureGroupAdapter2<CompressImageGroup> gridStyleAdapter;

    /**
     * These wrappers are what the list view actually holds. Their expansion state is read when
     * switching style.
     */
    ExpandableGroupAdapter gridAdapter;
    ExpandableGroupAdapter listAdapter;

    /**
     * Size groups passed to both adapters and walked by sorting and by onResume.
     */
    List<CompressImageGroup> groups;

    private TextView selectedCountText;

    /**
     * Current sort choice, passed to each SortDialog. It starts at 9, which the sort switch maps
     * to date descending.
     */
    private int sortMode = 9;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_compression);
        // Guarded because EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        listView = findViewById(R.id.image_list);
        titleView = findViewById(R.id.search_title);
        titleView.setTitleName(getString(R.string.photocompression));
        titleView.setDisplayVisibility(true);
        titleView.setSortVisibility(false);
        titleView.setSearchIconVisibility(true);
        LinearLayout layout = findViewById(R.id.ll);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom bar proceeds only if at least one image is selected. Otherwise a
                // toast asks for a selection.
                if(CompressSelectionManager.getInstance().getSelectedItems().size()>0){
                    Intent intent = new Intent(CompressListActivity.this, CompressTwoDetailActivity.class);
                    startActivity(intent);
                }else{
                    ToastUtils.show(getString(R.string.selectpicture));
                }

            }
        });
        selectedCountText = layout.findViewById(R.id.tv_select_count);
        titleView.loadStyle();
        titleView.setClickCallBack(new SearchTitleListener() {
            @Override
            public void onBackClick() {
                super.onBackClick();
                finish();
            }

            @Override
            public void onSearchClick() {
                super.onSearchClick();
                SearchActivity.startFromCompress(CompressListActivity.this, true);
            }

            @Override
            public void onStyleChanged(boolean isGrid) {
                super.onStyleChanged(isGrid);
                // Before the adapter is swapped, expansion is read from the adapter being replaced
                // and applied again, so open groups stay open across a style change. Sorting is
                // offered only in grid style.
                if (isGrid) {
                    listView.setAdapter(gridAdapter);
                    if (null != groups) {
                        for (int i = 0; i < groups.size(); i++) {
                            if (listAdapter.isGroupExpanded(i)) {
                                listView.expandGroup(i);
                            }
                        }
                    }
                    titleView.setSortVisibility(true);
                } else {
                    listView.setAdapter(listAdapter);
                    if (null != groups) {
                        for (int i = 0; i < groups.size(); i++) {
                            if (gridAdapter.isGroupExpanded(i)) {
                                listView.expandGroup(i);
                            }
                        }
                    }
                    titleView.setSortVisibility(false);
                }
            }

            @Override
            public void onSortClick() {
                super.onSortClick();
                showSortDialog();
            }
        });
        // Every image child is loaded into the selection manager's source list first. Grouping
        // then reads that list back.
        CompressSelectionManager.getInstance().setSelectedList(GlobalFileManager.getInstance().getAllImageChildren());
        groups = groupBySize(CompressSelectionManager.getInstance().getSelectedList());
        // Group order follows CompressImageGroup's own comparison.
        Collections.sort(groups);
        listStyleAdapter = new DocGroupAdapter<>(this);
        gridStyleAdapter = new PictureGroupAdapter2<>(this);
        listStyleAdapter.setGroups(groups);
        gridStyleAdapter.setGroups(groups);
        // The starting style comes from the title view, which loadStyle set up above.
        boolean isGrid = titleView.getCurrentStyle();
        gridAdapter = new ExpandableGroupAdapter(gridStyleAdapter);
        listAdapter = new ExpandableGroupAdapter(listStyleAdapter);
        if (isGrid) {
            listView.setAdapter(gridAdapter);
        } else {
            listView.setAdapter(listAdapter);
        }
        // The first group opens expanded.
        listView.expandGroup(0);
    }
    /**
     * Sorts each group's children in place according to the chosen mode. Modes 4 to 7 sort by
     * name, date, size and type ascending; 8 to 11 do the same descending. Any other value leaves
     * the order unchanged.
     */
    private void showSortDialog() {
        SortDialog dialog = new SortDialog(CompressListActivity.this, sortMode,
                new SortDialog.OnSortSelectedListener() {
                    @Override
                    public void onSortSelected(int sortedMode) {
                        // Stored so the next SortDialog receives this mode.
                        sortMode = sortedMode;
                        if (null != groups) {
                            for (int i = 0; i < groups.size(); i++) {
                                List<BaseDataBean> list = groups.get(i).getChildren();
                                switch (sortedMode) {
                                    case 4:
                                        FileSortUtils.sortByName(list, FileSortUtils.SortType.ASC);
                                        break;
                                    case 5:
                                        FileSortUtils.sortByDate(list, FileSortUtils.SortType.ASC);
                                        break;
                                    case 6:
                                        FileSortUtils.sortBySize(list, FileSortUtils.SortType.ASC);
                                        break;
                                    case 7:
                                        FileSortUtils.sortByType(list, FileSortUtils.SortType.ASC);
                                        break;
                                    case 8:
                                        FileSortUtils.sortByName(list, FileSortUtils.SortType.DESC);
                                        break;
                                    case 9:
                                        FileSortUtils.sortByDate(list, FileSortUtils.SortType.DESC);
                                        break;
                                    case 10:
                                        FileSortUtils.sortBySize(list, FileSortUtils.SortType.DESC);
                                        break;
                                    case 11:
                                        FileSortUtils.sortByType(list, FileSortUtils.SortType.DESC);
                                        break;
                                    default:
                                        break;
                                }
                                if (titleView.getCurrentStyle()) {
                                    gridStyleAdapter.notifyDataSetChanged();
                                } else {
                                    listAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The selection may have changed while another screen was in front, so the count and all
        // flags are rebuilt from CompressSelectionManager.
        selectedCountText.setText(""+CompressSelectionManager.getInstance().getSelectedCount());
        for (int i = 0; i < groups.size(); i++) {
            CompressImageGroup groupsBean = groups.get(i);
            int count = 0;
            for (int j = 0; j < groupsBean.getChildCount(); j++) {
                BaseDataBean bean = groupsBean.getChild(j);
                // Each bean's flag mirrors its membership in the selection manager. count tallies
                // the selected children of this group.
                if (CompressSelectionManager.getInstance().contains(bean)) {
                    bean.isSelected = true;
                    count++;
                } else {
                    bean.isSelected = false;
                }
                // A group is marked selected only when all its children are selected. Example:
                // with 3 of 4 children selected, count ends at 3 and the group stays unselected.
                if(count == groupsBean.getChildCount()){
                    groupsBean.isSelected = true;
                }else{
                    groupsBean.isSelected = false;
                }

            }

        }
        // Both the wrapper and the inner adapter of the visible style are notified.
        if (titleView.getCurrentStyle()) {
            gridAdapter.notifyDataSetChanged();
            gridStyleAdapter.notifyDataSetChanged();
        } else {
            listAdapter.notifyDataSetChanged();
            listStyleAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Sorts image beans into buckets by size label. Nulls and beans without FLAG_IMAGE are
     * skipped. The first bean with a new label creates its group; later beans join the group whose
     * isGroupOf matches, unless they are already in it. Each group is then sorted by date,
     * descending.
     */
    private List<CompressImageGroup> groupBySize(List<BaseDataBean> dataList) {
        List<CompressImageGroup> groups = new ArrayList<>();
        for (BaseDataBean bean : dataList) {
            if (null == bean)
                continue;
            String typeName;
            typeName = getSizeRangeLabel(bean.size);
            if (bean.isFlag(BaseDataBean.FLAG_IMAGE)) {
                boolean find = false;
                for (CompressImageGroup group : groups) {
                    if (group.isGroupOf(typeName)) {
                        find = true;
                        if (!group.getChildren().contains(bean)) {
                            group.addChild(bean);
                        }
                    }
                }
                if (!find) {
                    groups.add(new CompressImageGroup(bean, typeName));
                }
            }
        }
        for (int i = 0; i < groups.size(); i++) {
            FileSortUtils.sortByDate(groups.get(i).getChildren(), FileSortUtils.SortType.DESC);
        }
        return groups;
    }


    /**
     * Bands use strict greater-than on bytes: above 10485760 (10 × 1024 × 1024), above 5242880,
     * above 1048576, and otherwise the smallest band. Example: exactly 1048576 bytes falls in the
     * smallest band, while 2000000 falls in the above-1048576 band.
     */
    public String getSizeRangeLabel(Long size) {
        if (size > 10485760L) {
            return getResources().getString(R.string.larger_than10M);
        } else if (size > 5242880L) {
            return getResources().getString(R.string.larger_than5M);
        } else if (size > 1048576L) {
            return getResources().getString(R.string.larger_than1M);
        } else {
            return getResources().getString(R.string.smaller_than1M);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The shared selection is cleared when this screen is destroyed, so the selection does not
        // outlive the list.
        CompressSelectionManager.getInstance().clearSelection();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNubChange(SearchEvent event) {
        selectedCountText.setText(""+CompressSelectionManager.getInstance().getSelectedCount());
    }
}
