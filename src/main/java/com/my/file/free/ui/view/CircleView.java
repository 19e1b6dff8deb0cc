/*
 * Draws one filled, anti-aliased white circle centred in a square view. The constructor reads a
 * styled radius and then replaces it with a random one, so each instance gets its own size.
 * onMeasure makes the view square and onDraw centres the circle in it. CleanResultView creates
 * these in code as the particles of its burst.
 */
package com.my.file.free.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.my.file.free.R;
import com.my.file.free.util.ScreenUtils;

import java.util.Random;

public class CircleView extends View {
    private Paint paint;
    private float radius = 20;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
        radius = ta.getDimensionPixelSize(0, ScreenUtils.dpToPx(10));
        ta.recycle();
        paint = createPaint(0xFFFFFFFF);
        // nextInt(n) returns 0 to n-1, so the radius lands in [10dp, 20dp); at density 2 that is
        // 20 to 39 px.
        radius = new Random().nextInt(ScreenUtils.dpToPx(10)) + ScreenUtils.dpToPx(10);
    }

    private Paint createPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // A wrap_content side (AT_MOST) falls back to 45dp, and taking the smaller side below
        // keeps the view square: an exact width of 200 px with an AT_MOST height at density 2 (90
        // px) gives 90x90.
        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = ScreenUtils.dpToPx(45);
        }
        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = ScreenUtils.dpToPx(45);
        }
        setMeasuredDimension(Math.min(widthSize, heightSize), Math.min(widthSize, heightSize));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The measured width serves as both centre coordinates, which works because onMeasure made
        // the view square. A radius of at most 20dp stays inside the default 45dp box.
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredWidth() / 2, radius, paint);
    }
}
