/*
 * Eagerly created process-wide singleton holding an enabled flag, false by default, and a
 * ComponentName that stays null until set. Setters overwrite the previous value; only the
 * component can be read back.
 */
package unnamed;

import android.content.ComponentName;

public class ComponentState {
    private static final ComponentState instance = new ComponentState();

    private ComponentState() {
    }

    public static ComponentState getInstance() {
        return instance;
    }

    private boolean enabled = false;
    private ComponentName component;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setComponent(ComponentName component) {
        this.component = component;
    }

    public ComponentName getComponent() {
        return component;
    }
}
