/*
 * Holds a flash controller and a state listener for subclasses, and defines the FlashState value
 * that subclasses push to that listener. FlashState carries the enabled, light and blink flags, a
 * blink level and a one-shot description code. copyAndResetCode hands out a snapshot and puts the
 * live code back to 1, so a code set once reaches one snapshot and then reverts. The base isActive
 * asks the controller for torch state; subclasses may replace it with their own state tracking.
 */
package unnamed;

public abstract class BaseFlashPresenter {
    protected FlashController controller;
    protected StateListener listener;

    public BaseFlashPresenter(FlashController controller, StateListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    /** 是否打开/工作 */
    public boolean isActive() {
        // Returns false when no controller was supplied, instead of failing.
        return controller !=  null ? controller.isTorchOn() : false;
    }

    public static class FlashState {
        public boolean enabled;
        public boolean lightOn;
        public boolean blinkOn;
        public int blinkLevel;
        /**
         * Defaults to 1, and copyAndResetCode restores this value after every snapshot.
         */
        public int descriptionCode = 1;

        /**
         * Leaves blinkLevel at 0 and descriptionCode at its default of 1.
         */
        public FlashState(boolean enabled, boolean lightOn, boolean blinkOn){
            this.enabled = enabled;
            this.lightOn = lightOn;
            this.blinkOn = blinkOn;
        }

        protected FlashState(boolean enabled, boolean lightOn, boolean blinkOn, int descriptionCode, int blinkLevel) {
            this.enabled = enabled;
            this.lightOn = lightOn;
            this.blinkOn = blinkOn;
            this.descriptionCode = descriptionCode;
            this.blinkLevel = blinkLevel;
        }

        /**
         * Copies all five fields into a new object, then resets only the live object's code. For
         * example, a live code of 2 yields a snapshot holding 2 while the live state goes back to
         * 1, so a second call returns 1.
         */
        public FlashState copyAndResetCode() {
            FlashState snapshotState = new FlashState(enabled, lightOn, blinkOn, descriptionCode, blinkLevel);
            descriptionCode = 1;
            return snapshotState;
        }

        @Override
        public String toString() {
            return "State{" +
                    "isEnable=" + enabled +
                    ", isLightOn=" + lightOn +
                    ", isBlinkOn=" + blinkOn +
                    ", blinkLevel=" + blinkLevel +
                    ", descriptionCode=" + descriptionCode +
                    '}';
        }
    }

    public interface StateListener {
        public void onStateChanged(FlashState newState);
    }
}
