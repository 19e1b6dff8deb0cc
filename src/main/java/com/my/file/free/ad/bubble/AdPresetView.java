/*
 * A FrameLayout overlay that fills its background with the black_70 color resource and consumes
 * touches so they don't reach views beneath it. Only when the touched view is touchTarget is the
 * event handed to that view's own onTouchEvent. A PresetListener can be stored through
 * setListener.
 */
package com.my.file.free.ad.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.my.file.free.R;
import com.my.file.free.util.ColorUtils;

public class AdPresetView extends FrameLayout {

    private PresetListener listener;
    private ImageView touchTarget;

    public AdPresetView(Context context) {
        super(context);
        init(context);
    }

    public AdPresetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setListener(PresetListener listener) {
        this.listener = listener;
    }

    /**
     * Both constructors go through here, so a view inflated from XML and one created in code get
     * the same background and touch handling.
     */
    private void init(Context context) {
        setBackgroundColor(ColorUtils.getColor(context, R.color.black_70));
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true marks the event as handled, which stops it from falling through
                // to whatever lies under this overlay.
                if (v != touchTarget) {
                    return true;
                }
                return v.onTouchEvent(event);
            }
        });
    }

    public static interface PresetListener {

    }
}
