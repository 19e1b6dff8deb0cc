/*
 * Holds a mode number with an enabled flag. The private constructor means instances come only from
 * the static factories, and the is* checks compare against the static mode numbers.
 */
package unnamed;

/**
 * 模式封装类，保存模式值（第一、第三模式）以及是否启用的标志。
 */
public class DisplayMode {
    private static int FIRST = 1;
    private static int SECOND = 2;
    private static int THIRD = 3;
    private int mode;
    private boolean enabled;

    private DisplayMode(int mode, boolean enabled) {
        this.mode = mode;
        this.enabled = enabled;
    }

    public static DisplayMode ofFirst(boolean enabled) {
        return new DisplayMode(FIRST, enabled);
    }

    public static DisplayMode ofThird(boolean enabled) {
        return new DisplayMode(THIRD, enabled);
    }

    public boolean isSecond() {
        return mode == SECOND;
    }

    public boolean isThird() {
        return mode == THIRD;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
