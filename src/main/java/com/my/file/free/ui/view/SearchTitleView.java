package com.my.file.free.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.commomview.GroupSelectBox;

import unnamed.PreferenceCache;

/**
 * The title bar of the file lists. Normally it shows back, the title, the count of files picked
 * for sending, and the grid / list, sort and search buttons; in select mode it shows cancel, the
 * "selected / total" count and a select-all box.
 */
public class SearchTitleView extends FrameLayout implements View.OnClickListener {
    private static final String KEY_GRID_STYLE = "key_search_title_grid_style";

    private View normalBar;
    private View selectBar;
    private TextView titleName;
    private TextView sendCount;
    private TextView displayButton;
    private View sortButton;
    private View searchButton;
    private TextView selectedCount;
    private GroupSelectBox selectAllBox;

    private SearchTitleListener listener;
    private boolean selectMode;
    private boolean gridStyle = true;

    public SearchTitleView(Context context) {
        this(context, null);
    }

    public SearchTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.search_title_view, this, true);
        normalBar = findViewById(R.id.search_title_normal_bar);
        selectBar = findViewById(R.id.search_title_select_bar);
        titleName = (TextView) findViewById(R.id.search_title_name);
        sendCount = (TextView) findViewById(R.id.search_title_send_count);
        displayButton = (TextView) findViewById(R.id.search_title_display);
        sortButton = findViewById(R.id.search_title_sort);
        searchButton = findViewById(R.id.search_title_search);
        selectedCount = (TextView) findViewById(R.id.search_title_selected_count);
        selectAllBox = (GroupSelectBox) findViewById(R.id.search_title_select_all);
        selectAllBox.setImageSource(R.drawable.choose_none, R.drawable.choose_part_un, R.drawable.choose_all);
        selectAllBox.setState(GroupSelectBox.SelectState.NONE_SELECTED);
        for (int id : new int[]{R.id.search_title_back, R.id.search_title_display, R.id.search_title_sort,
                R.id.search_title_search, R.id.search_title_cancel, R.id.search_title_select_all}) {
            findViewById(id).setOnClickListener(this);
        }
        showStyle();
    }

    /** A title bar spans the width it is given, whatever its layout width says. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_title_display) {
            gridStyle = !gridStyle;
            PreferenceCache.getInstance(TheApplication.getAppContext()).putBoolean(KEY_GRID_STYLE, gridStyle);
            showStyle();
        } else if (id == R.id.search_title_cancel) {
            setSelectMode(false);
        }
        if (listener == null) {
            return;
        }
        if (id == R.id.search_title_back) {
            listener.onBackClick();
        } else if (id == R.id.search_title_display) {
            listener.onLayoutModeChanged(gridStyle);
        } else if (id == R.id.search_title_sort) {
            listener.onSortClick();
        } else if (id == R.id.search_title_search) {
            listener.onSearchClick();
        } else if (id == R.id.search_title_cancel) {
            listener.onCancelClick();
        } else if (id == R.id.search_title_select_all) {
            listener.onSelectAllClick();
        }
    }

    public void setClickCallBack(SearchTitleListener listener) {
        this.listener = listener;
    }

    public void setTitleName(CharSequence name) {
        titleName.setText(name);
    }

    public void setDisplayVisibility(boolean visible) {
        displayButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSortVisibility(boolean visible) {
        sortButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSearchIconVisibility(boolean visible) {
        searchButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /** The count of files picked for sending; hidden while empty or "0". */
    public void setSendCount(String count) {
        sendCount.setText(count);
        sendCount.setVisibility(TextUtils.isEmpty(count) || "0".equals(count) ? GONE : VISIBLE);
    }

    public void setCountText(String count) {
        setSendCount(count);
    }

    public void setSelectCount(String count) {
        setSendCount(count);
    }

    /** The "selected / total" text of select mode. */
    public void setSelectedCount(String count) {
        selectedCount.setText(count);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        normalBar.setVisibility(selectMode ? GONE : VISIBLE);
        selectBar.setVisibility(selectMode ? VISIBLE : GONE);
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectState(boolean selectMode) {
        setSelectMode(selectMode);
    }

    public boolean isSelectState() {
        return selectMode;
    }

    public void setSelectBoxVisible(boolean selectMode) {
        setSelectMode(selectMode);
    }

    /** The select-all box by how much is selected: 0 nothing, 1 a part, 2 all. */
    public void setSelectBtnResId(int state) {
        selectAllBox.setState(GroupSelectBox.SelectState.values()[state]);
    }

    /** The same, counted from 1: 1 nothing, 2 a part, 3 all. */
    public void setTitleSelectBoxMode(int mode) {
        setSelectBtnResId(mode - 1);
    }

    /** True for the grid style, false for the list. */
    public boolean getCurrentStyle() {
        return gridStyle;
    }

    /** Takes the style last chosen with the grid / list button. */
    public void loadStyle() {
        gridStyle = PreferenceCache.getInstance(TheApplication.getAppContext()).getBoolean(KEY_GRID_STYLE, true);
        showStyle();
    }

    /** The button offers the other style. */
    private void showStyle() {
        displayButton.setText(gridStyle ? R.string.search_title_list : R.string.search_title_grid);
    }
}
