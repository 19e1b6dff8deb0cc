/*
 * Draws one round dot centred in the view. Its colour lives in the paint, which starts grey and
 * changes through setBackgroundColor. The radius comes from setRadius, or from the view's size
 * when none is set.
 */
package com.my.file.free.function.fileanalyze;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A page indicator dot: a filled circle of the given radius in the colour set as its background.
 */
public class CircleIndicateView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int radius;

    public CircleIndicateView(Context context) {
        this(context, null);
    }

    public CircleIndicateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no radius set, the dot fills the smaller side: a 40 by 30 view gets r = 15, centred
        // at (20, 15).
        int r = radius > 0 ? radius : Math.min(getWidth(), getHeight()) / 2;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
    }
}
