/*
 * A ViewPager whose touch handling is cut off entirely while noScroll is set.
 */
package com.my.file.free.function.brightestflashlightpro.lock.notifier;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off (while the clean animation runs).
 */
public class CustomDragViewPager extends ViewPager {
    private boolean noScroll;

    public CustomDragViewPager(Context context) {
        super(context);
    }

    public CustomDragViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With noScroll on, both methods return false without calling the superclass, so the pager
        // neither takes touches from its pages nor turns pages. With it off, they behave like a
        // plain ViewPager.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }
}
