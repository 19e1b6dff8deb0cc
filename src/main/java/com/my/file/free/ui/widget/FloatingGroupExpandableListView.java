package com.my.file.free.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list whose top group's header stays floating at the top while its children
 * scroll under it; the next header pushes it out.
 */
public class FloatingGroupExpandableListView extends ExpandableListView {
    private View floatingView;

    public FloatingGroupExpandableListView(Context context) {
        super(context);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int floatingGroup = findFloatingGroup();
        if (floatingGroup < 0) {
            return;
        }
        ExpandableListAdapter adapter = getExpandableListAdapter();
        floatingView = adapter.getGroupView(floatingGroup, true, floatingView, this);
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        floatingView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        floatingView.layout(0, 0, floatingView.getMeasuredWidth(), floatingView.getMeasuredHeight());
        // The next group's header, once it reaches the floating one, pushes it up.
        int floatingOffset = 0;
        int nextGroupFlat = getFlatListPosition(getPackedPositionForGroup(floatingGroup + 1));
        int nextIndex = nextGroupFlat - getFirstVisiblePosition();
        if (floatingGroup + 1 < adapter.getGroupCount() && nextIndex >= 0 && nextIndex < getChildCount()) {
            floatingOffset = Math.min(0, getChildAt(nextIndex).getTop() - floatingView.getMeasuredHeight());
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + floatingOffset);
        floatingView.draw(canvas);
        canvas.restore();
    }

    /** The expanded group whose children are at the top, or -1 while a header itself is there. */
    private int findFloatingGroup() {
        if (getExpandableListAdapter() == null || getChildCount() == 0) {
            return -1;
        }
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(packed);
        boolean headerAtTop = getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP
                && getChildAt(0).getTop() >= getPaddingTop();
        if (group < 0 || headerAtTop || !isGroupExpanded(group)) {
            return -1;
        }
        return group;
    }
}
