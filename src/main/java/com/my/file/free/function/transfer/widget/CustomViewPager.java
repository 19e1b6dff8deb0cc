/*
 * ViewPager whose paging can be switched off, and which leaves horizontal drags over a
 * HorizontalListView to that list.
 */
package com.my.file.free.function.transfer.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.my.file.free.ui.widget.HorizontalListView;

public class CustomViewPager extends ViewPager {

    private boolean scrollable = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Reporting any HorizontalListView as scrollable makes the pager yield the drag to it
        // instead of turning the page, whatever the list's position.
        if (v instanceof HorizontalListView)
            return true;

        return super.canScroll(v, checkV, dx, x, y);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @SuppressWarnings("all")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollable) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling off the pager neither claims nor handles touches, so swipes still reach
        // its children but never change the page.
        if (scrollable) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }
}
