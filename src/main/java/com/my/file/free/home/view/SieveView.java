package com.my.file.free.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Lets every touch through to the ad's own views, whether it wraps them or lies over them, and
 * reports the touch to its own click listener, so the app learns which ad was touched.
 */
public class SieveView extends FrameLayout {

    public SieveView(Context context) {
        super(context);
    }

    public SieveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && hasOnClickListeners()) {
            callOnClick();
        }
        // Empty, it lies over the ad: declining the touch hands it to the views beneath.
        return getChildCount() > 0 && super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch was already reported on ACTION_DOWN; never consume it here.
        return false;
    }
}
