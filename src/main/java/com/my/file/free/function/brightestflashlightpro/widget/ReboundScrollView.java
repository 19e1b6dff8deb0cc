/*
 * Adds a rubber-band pull to a ScrollView. When a drag starts at, or reaches, the top or bottom
 * edge, the first child is moved by half the finger distance. On release the child is laid back at
 * the rest bounds that onLayout recorded, with a 300 ms translate animation. Every touch event is
 * still passed on to the normal ScrollView handling.
 */
package com.my.file.free.function.brightestflashlightpro.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class ReboundScrollView extends ScrollView {
    // 子View
    private View child;

    // 手指起始位置
    private float startY;

    // 子View初始矩阵
    private Rect originalRect = new Rect();

    // 子View位置是否动过
    private boolean moved = false;

    private boolean atTop = false;
    private boolean atBottom = false;

    public ReboundScrollView(Context context) {
        super(context);
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (this.getChildCount() > 0) {
            // Only the first child is tracked. With no children, child stays null and touch
            // handling falls straight through to ScrollView.
            child = this.getChildAt(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (child != null) {
            // The rest bounds are refreshed on every layout, so the release step knows where the
            // child belongs after size changes.
            originalRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (child == null) {
            return super.dispatchTouchEvent(ev);
        }
        boolean result = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                atTop = isAtTop();
                atBottom = isAtBottom();
                startY = ev.getY();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Only a shift that really happened is undone, so taps and ordinary scrolls are
                // not animated.
                if (moved) {
                    TranslateAnimation anim = new TranslateAnimation(0, 0, child.getTop(), originalRect.top);
                    anim.setDuration(300);
                    child.startAnimation(anim);
                    // The animation starts before the child is laid back at its rest bounds. The
                    // edge flags are cleared so the next gesture samples them again.
                    child.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
                    atTop = false;
                    atBottom = false;
                    moved = false;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {

                if (atTop || atBottom) {
                    final float nowY = ev.getY();
                    int deltaY = (int) (nowY - startY);
                    // A pull counts only toward the open side: down at the top, up at the bottom,
                    // and either way when both flags hold.
                    boolean shouldMove = (atTop && deltaY > 0) || (atBottom && deltaY < 0) || (atBottom && atTop);

                    if (shouldMove) {
                        // The drag is half strength: a 100 px downward pull at the top shifts the
                        // child 50 px. The offset is always measured from the rest bounds, not
                        // added up.
                        int offset = (int) (deltaY * 0.5f);
                        child.layout(originalRect.left, originalRect.top + offset, originalRect.right,
                                originalRect.bottom + offset);
                        moved = true;
                    }
                } else {
                    // Until an edge is reached, the reference point follows the finger, so the
                    // pull starts from zero there instead of jumping by the distance already
                    // scrolled.
                    startY = ev.getY();
                    atTop = isAtTop();
                    atBottom = isAtBottom();
                }
                break;
            }

            default:
                break;
        }
        result = super.dispatchTouchEvent(ev);
        return result;
    }

    /**
     * 是否滚动到顶部
     */
    private boolean isAtTop() {
        return getScrollY() == 0|| child.getHeight() < getHeight() + getScrollY();
    }

    /**
     * 是否滚动到底部
     */
    private boolean isAtBottom() {
        return child.getHeight() <= getHeight() + getScrollY();
    }
}
