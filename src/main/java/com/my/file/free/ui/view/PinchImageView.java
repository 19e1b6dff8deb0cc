package com.my.file.free.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image page: the picture fits the view at its roll (a turn of 0, 90, 180 or 270 degrees);
 * two fingers zoom it (1x to 4x), one finger moves it while zoomed, a double tap zooms in or
 * back, and a single tap is the view's click.
 */
public class PinchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;

    /** The zoom and move of the user, on top of the fitted picture. */
    private final Matrix userMatrix = new Matrix();
    private final Matrix imageMatrix = new Matrix();
    private float zoom = 1f;
    private int roll;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom > 1f) {
                    userMatrix.postTranslate(-distanceX, -distanceY);
                    updateMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomBy(zoom > 1f ? 1f / zoom : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    /** Turns the picture to the given degrees and shows it whole again. */
    public void setRoll(int roll) {
        this.roll = roll;
        resetZoom();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed in, the pager must not take the drag for a page turn.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
        }
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        userMatrix.postScale(target / zoom, target / zoom, focusX, focusY);
        zoom = target;
        if (zoom == 1f) {
            userMatrix.reset();
        }
        updateMatrix();
    }

    private void resetZoom() {
        // Called from the super constructor through setImageDrawable, before the fields are set.
        if (userMatrix == null) {
            return;
        }
        userMatrix.reset();
        zoom = 1f;
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.setRotate(roll, bounds.centerX(), bounds.centerY());
        imageMatrix.mapRect(bounds);
        imageMatrix.postTranslate(-bounds.left, -bounds.top);
        float fit = Math.min(getWidth() / bounds.width(), getHeight() / bounds.height());
        imageMatrix.postScale(fit, fit);
        imageMatrix.postTranslate((getWidth() - bounds.width() * fit) / 2, (getHeight() - bounds.height() * fit) / 2);
        imageMatrix.postConcat(userMatrix);
        setImageMatrix(imageMatrix);
    }
}
