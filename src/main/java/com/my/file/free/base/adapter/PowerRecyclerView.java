/*
 * Pull-down container: its first child is a menu, and its second is content that the user drags
 * downward to reveal the menu. All touches are intercepted and fed to a ViewDragHelper, which
 * drags only the content view. On release the content settles open at the menu's height or closed
 * at the top, and computeScroll drives that settle animation.
 */
package com.my.file.free.base.adapter;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PowerRecyclerView extends FrameLayout {
    private View contentView;
    private View menuView;
    private ViewDragHelper dragHelper;
    /**
     * Measured height of the menu, refreshed on every layout; it is the open position, and half of
     * it is the open/closed threshold.
     */
    private int menuHeight=0;
    private boolean isOpen = false;

    ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the content child moves, and the menu stays in place beneath it.
            return child == contentView;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The content never goes above 0, and the drag lags the finger. For example, a finger
            // move of 100 moves the content 90.
            top=child.getTop()+Math.round(dy*0.9f);
            // The top argument is ignored; the position is recomputed from the child's current top
            // and is bounded only at 0, not downward.
            if(top<=0){
                top=0;
            }
            return top;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A release at or above half the menu height closes. For menuHeight 200, a top of 100
            // settles at 0, while a top of 130 settles open at 200. Release velocity is not
            // considered.
            if(contentView.getTop()<=menuHeight/2){
                dragHelper.settleCapturedViewAt(0,0);
                isOpen=false;
            }else{
                dragHelper.settleCapturedViewAt(0,menuHeight);
                isOpen=true;
            }
            invalidate();
        }
    };

    public PowerRecyclerView(Context context) {
        this(context, null);
    }

    public PowerRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PowerRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }

    @Override
    public void computeScroll() {
        // Keeps redrawing while the settle animation runs; without this the content would stop
        // partway instead of reaching its target.
        if(dragHelper.continueSettling(true)){
            invalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child order in the XML matters: index 0 is the menu and index 1 the content, and fewer
        // than two children leaves a field null.
        menuView = getChildAt(0);
        contentView = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        menuHeight = menuView.getMeasuredHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event, including the first down, routes all touches to onTouchEvent,
        // so the children do not receive touches themselves.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }
}
