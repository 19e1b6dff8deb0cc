/*
 * Runnable that posts a flash-enable event carrying its current flag to the default EventBus, so
 * the flag can be set before the task is handed to a thread or handler.
 */
package unnamed;

import com.my.file.free.function.brightestflashlightpro.event.EventFactory;

import org.greenrobot.eventbus.EventBus;

public class FlashEventTask implements Runnable{

    private boolean enabled = false;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void run() {
        // Both branches post enableFlash with the flag's own value. The flag is read at run time,
        // so a change made after scheduling but before running is what gets posted.
        if(!enabled) {
            EventBus.getDefault().post(EventFactory.enableFlash(false));
        } else {
            EventBus.getDefault().post(EventFactory.enableFlash(true));
        }
    }
}
