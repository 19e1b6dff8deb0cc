/*
 * An Android view animation that moves its target once around a circle of the given radius,
 * centred on half the given width and height. Each frame turns the interpolated time into a
 * whole-degree angle and finds the point on the circle for it. It then sets the matrix to a
 * translation to that point, shifted up by the radius.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CircleRotateAnimation extends Animation {
    private int radius;

    private final int width;
    private final int height;

    public CircleRotateAnimation(int radius, int width, int height) {
        this.radius = radius;
        this.width = width;
        this.height = height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Starts at 180 degrees, the bottom of the circle, and adds one full turn, truncated to
        // whole degrees. For example, time 0.25 gives 270, and time 0.75 gives 450, which the next
        // line folds to 90.
        int degrees = (int) (180+360 * interpolatedTime);
        if (degrees > 360) degrees -= 360;
        int[] pos = positionOnCircle(degrees, radius, width / 2, height / 2);
        // setTranslate replaces whatever the matrix held. At 180 degrees the point is (centerX,
        // centerY + radius), so the view shifts by (centerX, centerY).
        t.getMatrix().setTranslate(pos[0], pos[1]-radius);
    }

    /**
     * Angles run clockwise on screen from the top, because y grows downwards: 0 is above the
     * centre, 90 is right, 180 is below and 270 is left. Values above 360 are placed at the top,
     * and negative values return (0, 0).
     */
    public int[] positionOnCircle(int degrees, int radius, int centerX, int centerY) {
        int x = centerX, y = centerY;
        if (degrees == 0) { // DEGREE 0
            y -= radius;
        } else if (degrees == 90) { // DEGREE 90
            x += radius;
        } else if (degrees == 180) { // DEGREE 180
            y += radius;
        } else if (degrees == 270) { // DEGREE 270
            x -= radius;
        } else  if (degrees == 360) { // DEGREE 360
            y -= radius;
        } else  if (degrees > 360) { // DEGREE Overlap
            y -= radius;
        } else  if (degrees > 0 && degrees < 90) { // DEGREE 1~89  (x+ y-)
            x = (int) (centerX + radius* Math.sin(((degrees)* Math.PI/180)));
            y = (int) (centerY - radius* Math.cos(((degrees)* Math.PI/180)));
        } else  if (degrees > 90 && degrees < 180) { // DEGREE 91~179  (x+ y+)
            int d = 180 - degrees;
            x = (int) (centerX + radius* Math.sin((d* Math.PI/180)));
            y = (int) (centerY + radius* Math.cos((d* Math.PI/180)));
        } else if (degrees > 180 && degrees < 270) { //DEGREE 181~269  (x- y+)
            int d = 270 - degrees;
            x = (int) (centerX - radius* Math.cos((d* Math.PI/180)));
            y = (int) (centerY + radius* Math.sin((d* Math.PI/180)));
        } else  if (degrees > 270 && degrees < 360) {//DEGREE 271~359  (x- y-)
            int d = 360 - degrees;
            x = (int) (centerX - radius* Math.sin((d* Math.PI/180)));
            y = (int) (centerY - radius* Math.cos((d* Math.PI/180)));
        } else {
            x = 0;
            y = 0;
        }
        return new int[]{x, y};
    }
}
