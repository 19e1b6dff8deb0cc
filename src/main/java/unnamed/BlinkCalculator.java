package unnamed;

import com.my.file.free.function.brightestflashlightpro.event.FlashStateEvent;

/**
 * Reads the flash state for the lock-screen header.
 */
public class BlinkCalculator {
    public static final int STATE_ON = 1;
    public static final int STATE_OFF = 2;
    public static final int STATE_UNAVAILABLE = 3;

    /**
     * The blink rate, 0 when there is no blink level.
     */
    public static int levelOf(FlashController.BlinkLevel level) {
        return level == null ? 0 : level.getRate();
    }

    /**
     * 1 while the light is on or blinking, 3 when the flash can't be used, else 2.
     */
    public static int stateOf(FlashStateEvent state) {
        if (state.lightOn || state.blinkOn) {
            return STATE_ON;
        }
        return state.enabled ? STATE_OFF : STATE_UNAVAILABLE;
    }
}
