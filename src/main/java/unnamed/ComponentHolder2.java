/*
 * Eagerly created process-wide holder for one ComponentName, which stays null until setComponent
 * is called.
 */
package unnamed;

import android.content.ComponentName;

public class ComponentHolder2 {
    private static final ComponentHolder2 instance = new ComponentHolder2();

    private ComponentHolder2() {
    }

    public static ComponentHolder2 getInstance() {
        return instance;
    }

    private ComponentName component;

    public void setComponent(ComponentName component) {
        this.component = component;
    }
}
