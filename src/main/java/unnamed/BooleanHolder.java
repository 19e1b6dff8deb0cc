/*
 * Wraps one boolean that is set at construction and can be read but not changed.
 */
package unnamed;

public class BooleanHolder {
    private boolean enabled;

    public BooleanHolder(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
