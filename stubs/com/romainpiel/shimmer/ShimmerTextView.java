package com.romainpiel.shimmer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the shimmer library's ShimmerTextView (not served by any registry here): a TextView
 * whose text, while a Shimmer runs on it, is drawn with a bright band that sweeps across it.
 */
public class ShimmerTextView extends TextView {
    private float maskX;
    private boolean shimmering;
    private LinearGradient gradient;
    private final Matrix matrix = new Matrix();

    public ShimmerTextView(Context context) {
        super(context);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Position of the bright band, 0 at the left edge and the view width at the right.
     */
    public void setMaskX(float maskX) {
        this.maskX = maskX;
        invalidate();
    }

    void setShimmering(boolean shimmering) {
        this.shimmering = shimmering;
        if (!shimmering) {
            getPaint().setShader(null);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shimmering && getWidth() > 0) {
            if (gradient == null) {
                int base = getCurrentTextColor();
                int band = 0xFFFFFFFF;
                gradient = new LinearGradient(-getWidth(), 0, 0, 0, new int[]{base, band, base},
                        new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
            }
            matrix.setTranslate(maskX + getWidth() / 2f, 0);
            gradient.setLocalMatrix(matrix);
            getPaint().setShader(gradient);
        }
        super.onDraw(canvas);
    }
}
