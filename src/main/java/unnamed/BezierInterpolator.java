package unnamed;

import android.view.animation.Interpolator;

/**
 * A cubic Bezier timing curve from (0,0) to (1,1) with control points (x1,y1) and (x2,y2), as in
 * CSS cubic-bezier(): for an input time x it solves the curve's x(t) = x and returns y(t).
 */
public class BezierInterpolator implements Interpolator {

    private final float x1;
    private final float y1;
    private final float x2;
    private final float y2;

    public BezierInterpolator(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    private static float bezier(float t, float p1, float p2) {
        float u = 1 - t;
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }

    @Override
    public float getInterpolation(float input) {
        if (input <= 0f) {
            return 0f;
        }
        if (input >= 1f) {
            return 1f;
        }
        // x(t) rises from 0 to 1 for control x values in [0,1], so bisection finds t.
        float low = 0f;
        float high = 1f;
        float t = input;
        for (int i = 0; i < 30; i++) {
            t = (low + high) / 2;
            if (bezier(t, x1, x2) < input) {
                low = t;
            } else {
                high = t;
            }
        }
        return bezier(t, y1, y2);
    }
}
