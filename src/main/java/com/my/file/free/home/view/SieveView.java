package com.my.file.free.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A container that lets every touch through to the views it holds (an ad's own views) and also
 * reports a tap to its own click listener, so the app learns which ad was touched.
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
        if (event.getActionMasked() == MotionEvent.ACTION_UP && hasOnClickListeners()) {
            callOnClick();
        }
        return super.dispatchTouchEvent(event);
    }
}
