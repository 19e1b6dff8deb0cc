/*
 * Callbacks for reporting torch, error, availability and blink changes.
 */
package unnamed;

public interface FlashLightListener {
    void onFlashlightChanged(boolean enabled);
    void onFlashlightError();
    void onAvailabilityChanged(boolean available);
    void onBlinkModeChanged(boolean blinkOn);
}
