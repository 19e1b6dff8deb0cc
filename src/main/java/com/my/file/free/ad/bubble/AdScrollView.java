/*
 * A FrameLayout overlay with the black_70 background that keeps touches from passing through to
 * views below. It forwards a touch to the view's own handling only when the touched view is the
 * held NativeAdScrollView.
 */
package com.my.file.free.ad.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.NativeAdScrollView;
import com.my.file.free.R;
import com.my.file.free.util.ColorUtils;

public class AdScrollView extends FrameLayout {

    private Context context;
    private NativeAdScrollView scrollView;

    public AdScrollView(Context context) {
        super(context);
        init(context);
    }

    public AdScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setBackgroundColor(ColorUtils.getColor(context, R.color.black_70));
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so any touch whose view is not scrollView is
                // swallowed here.
                if (v != scrollView) {
                    return true;
                }
                return v.onTouchEvent(event);
            }
        });
    }
}
