package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;

/**
 * Colour helpers of the lock-screen header.
 */
public class ColorUtil {

    /**
     * Moves each channel the given fraction towards white: 0 keeps the colour, 1 gives white.
     */
    public static int adjustColor(int color, float fraction) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(Color.alpha(color),
                (int) (r + (255 - r) * fraction),
                (int) (g + (255 - g) * fraction),
                (int) (b + (255 - b) * fraction));
    }

    /**
     * Colours for the selected, pressed and focused states, and the normal one for the rest.
     */
    public static ColorStateList createColorStateList(int normal, int selected, int pressed, int focused) {
        int[][] states = {
                {android.R.attr.state_selected},
                {android.R.attr.state_pressed},
                {android.R.attr.state_focused},
                {}
        };
        return new ColorStateList(states, new int[]{selected, pressed, focused, normal});
    }
}
