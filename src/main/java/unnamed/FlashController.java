/*
 * Abstracts a device torch: switching it, asking whether it is on or available, opening the
 * camera, registering a FlashLightListener for change callbacks, and getting or setting a
 * BlinkLevel. BlinkLevel is a mutable holder for a blink rate and its maximum.
 */
package unnamed;

public interface FlashController {
    void setTorch(boolean enabled);
    boolean isTorchOn();
    boolean isAvailable();
    void addListener(FlashLightListener listener);
    void openCamera();

    void setBlinkLevel(BlinkLevel blinkLevel);
    BlinkLevel getBlinkLevel();

    public static class BlinkLevel {
        public int rate = 0;
        public int maxRate = 0;

        public void setRate(int rate) {
            this.rate = rate;
        }

        public int getRate() {
            return this.rate;
        }

        public int getMaxRate() {
            // Clamps a zero or negative maximum to 0, so callers never see a negative value; for
            // example, maxRate -3 returns 0.
            return this.maxRate > 0?this.maxRate:0;
        }

        public String toString() {
            // Prints only the rate and leaves maxRate out.
            return "BlinkLevel{mRate=" + this.rate + '}';
        }
    }
}
