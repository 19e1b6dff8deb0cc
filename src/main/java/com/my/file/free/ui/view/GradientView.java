/*
 * Fills the whole view with a vertical linear gradient running from top to bottom along its centre
 * line. The rectangle and shader are rebuilt in onSizeChanged, which supplies the size they depend
 * on; onDraw only paints them.
 */
package com.my.file.free.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class GradientView extends View {

    private Paint paint;
    private RectF rect;

    public GradientView(Context context) {
        super(context);
        initPaint(null);
    }

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(attrs);
    }

    public GradientView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateGradient(w, h);

    }

    private void initPaint(AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1.0f);
        paint.setStyle(Paint.Style.FILL);

    }

    private void updateGradient(int w, int h) {
        rect = new RectF(0, 0, w, h);//矩形的大小

        final int x = w / 2;
        // The last two stops share a colour, so the bottom 40% of the height, from 0.6 to 1.0, is
        // flat and the blend happens only in the top 60%.
        LinearGradient lg = new LinearGradient(x, 0, x, h, new int[]{
                0x9947A7F7, 0xFF48A6FE, 0xFF48A6FE}, new float[]{0.0f, 0.6f, 1.0f}, Shader.TileMode.CLAMP);//渐变的颜色

        paint.setShader(lg);//设置渐变器
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // rect is null until the first onSizeChanged, which the framework runs once the view has
        // been given a size.
        canvas.drawRect(rect, paint);
    }
}
