/*
 * Draws one filled circle in the current paint colour and serves as a dot for LoadingView.
 * setColor updates both the stored value and the paint and then redraws. getColor returns the
 * stored value, so callers can swap colours between two dots.
 */
package com.my.file.free.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class LoadingCircleView extends View {
    private Paint paint;
    private int color;

    public LoadingCircleView(Context context) {
        this(context, null);
    }

    public LoadingCircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius and x come from the width and y from the height, so the circle fits only when
        // the view is at least as tall as it is wide. LoadingView gives it a square 10dp box.
        int rad = getWidth() / 2;
        canvas.drawCircle(rad, getHeight() / 2, rad, paint);
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    public int getColor() {
        return color;
    }
}
