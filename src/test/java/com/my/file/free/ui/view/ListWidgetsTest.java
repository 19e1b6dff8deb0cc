/*
 * Tests of SearchTitleView and ExpandableGroupAdapter. For SearchTitleView they cover entering and
 * leaving select mode, the count text, the select-all box's icon and the callbacks for its taps.
 * They also cover the grid/list toggle, whose style a newly made title reads back with loadStyle.
 * For ExpandableGroupAdapter they check that it wraps a plain BaseExpandableListAdapter, tracks
 * which groups a FloatingGroupExpandableListView opens and closes, and forwards the wrapped
 * adapter's data changes to its own observers.
 */
package com.my.file.free.ui.view;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.commomview.GroupSelectBox;
import com.my.file.free.ui.widget.ExpandableGroupAdapter;
import com.my.file.free.ui.widget.FloatingGroupExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list screens' title bar (select mode, its events under each screen's names, the grid /
 * list style) and the expandable lists' adapter wrapper.
 */
@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Select mode hides the normal bar and shows the count text exactly as given. The box's icon
     * follows setSelectBtnResId and setTitleSelectBoxMode, checked through the drawable's source
     * resource. Cancel leaves select mode and brings the normal bar back.
     */
    @Test
    public void selectModeShowsTheCountAndCancelLeavesIt() {
        SearchTitleView title = new SearchTitleView(activity);
        final List<String> events = new ArrayList<>();
        title.setClickCallBack(new SearchTitleListener() {
            @Override
            public void onCancelSelect() {
                events.add("cancel");
            }

            @Override
            public void onSelectAll() {
                events.add("select all");
            }
        });
        title.setSelectMode(true);
        title.setSelectedCount("2/5");
        assertTrue(title.isSelectState());
        assertEquals(View.GONE, title.findViewById(R.id.search_title_normal_bar).getVisibility());
        assertEquals("2/5", ((TextView) title.findViewById(R.id.search_title_selected_count)).getText().toString());

        GroupSelectBox box = (GroupSelectBox) title.findViewById(R.id.search_title_select_all);
        title.setSelectBtnResId(1);
        assertEquals(R.drawable.choose_part_un, shadowOf(box.getDrawable()).getCreatedFromResId());
        title.setTitleSelectBoxMode(3);
        assertEquals(R.drawable.choose_all, shadowOf(box.getDrawable()).getCreatedFromResId());

        box.performClick();
        title.findViewById(R.id.search_title_cancel).performClick();
        // The order shows that each tap calls back at once, select all before cancel.
        assertEquals("[select all, cancel]", events.toString());
        assertFalse(title.isSelectMode());
        assertEquals(View.VISIBLE, title.findViewById(R.id.search_title_normal_bar).getVisibility());
    }

    /**
     * The title starts with getCurrentStyle true; one click on the display button gives one
     * onLayoutChanged call carrying true and flips the style to false. A newly made title reads
     * false after loadStyle, so the choice outlives the instance that made it.
     */
    @Test
    public void theGridListButtonTurnsTheStyleAndTheNextTitleLoadsIt() {
        SearchTitleView title = new SearchTitleView(activity);
        title.setDisplayVisibility(true);
        final List<Boolean> listLayouts = new ArrayList<>();
        title.setClickCallBack(new SearchTitleListener() {
            @Override
            public void onLayoutChanged(boolean isListLayout) {
                listLayouts.add(isListLayout);
            }
        });
        assertTrue(title.getCurrentStyle());
        title.findViewById(R.id.search_title_display).performClick();
        assertEquals("[true]", listLayouts.toString());
        assertFalse(title.getCurrentStyle());

        SearchTitleView next = new SearchTitleView(activity);
        next.loadStyle();
        assertFalse(next.getCurrentStyle());
    }

    /**
     * Expanding group 1 through the list marks only group 1 open in the wrapper, and collapsing it
     * clears the mark.
     */
    @Test
    public void theWrapperKeepsWhichGroupsAreOpenAndPassesDataChangesOn() {
        TwoGroups groups = new TwoGroups();
        ExpandableGroupAdapter wrapper = new ExpandableGroupAdapter(groups);
        final int[] changes = {0};
        wrapper.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        FloatingGroupExpandableListView list = new FloatingGroupExpandableListView(activity);
        list.setAdapter(wrapper);
        list.expandGroup(1);
        assertTrue(wrapper.isGroupExpanded(1));
        assertFalse(wrapper.isGroupExpanded(0));
        list.collapseGroup(1);
        assertFalse(wrapper.isGroupExpanded(1));

        // The count is taken after the list calls, which may notify on their own; the check is for
        // exactly one more change caused by the wrapped adapter.
        int before = changes[0];
        groups.notifyDataSetChanged();
        assertEquals(before + 1, changes[0]);
    }

    /**
     * A fixed adapter of 2 groups with 3 children each. It builds a new TextView on every call,
     * ignores convertView and uses positions as ids that are not stable; it is an inner class so
     * that it can use the test's activity.
     */
    private class TwoGroups extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 3;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return "group " + groupPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return "child " + childPosition;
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
            TextView view = new TextView(activity);
            view.setText((String) getGroup(groupPosition));
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            TextView view = new TextView(activity);
            view.setText((String) getChild(groupPosition, childPosition));
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
