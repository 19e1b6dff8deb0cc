package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The torch logic shared by the camera back ends: the light is either steady or, with a blink
 * level of rate r > 0, switched on and off every 1000/r ms until turned off or set steady again
 * (setBlinkLevel(null)). Listeners hear of the steady light, of blinking, and of errors.
 */
public abstract class BaseFlashController implements FlashController {

    private final List<FlashLightListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BlinkLevel blinkLevel;
    private boolean requested;
    private boolean blinking;
    private boolean torchOn;
    private boolean blinkPhase;

    /**
     * Finds the flash; returns whether there is one.
     */
    protected abstract boolean findFlash();

    /**
     * Switches the hardware torch; false when that failed.
     */
    protected abstract boolean switchTorch(boolean on);

    private final Runnable blinkTask = new Runnable() {
        @Override
        public void run() {
            if (!blinking) {
                return;
            }
            blinkPhase = !blinkPhase;
            if (!applyTorch(blinkPhase)) {
                return;
            }
            handler.postDelayed(this, blinkInterval());
        }
    };

    private long blinkInterval() {
        return 1000L / Math.max(1, blinkLevel.getRate());
    }

    private boolean blinkWanted() {
        return blinkLevel != null && blinkLevel.getRate() > 0;
    }

    private boolean applyTorch(boolean on) {
        if (!switchTorch(on)) {
            stopBlink();
            torchOn = false;
            requested = false;
            for (FlashLightListener l : listeners) {
                l.onFlashlightError();
            }
            return false;
        }
        torchOn = on;
        return true;
    }

    @Override
    public void openCamera() {
        boolean available = findFlash();
        for (FlashLightListener l : listeners) {
            l.onAvailabilityChanged(available);
        }
    }

    @Override
    public void setTorch(boolean enabled) {
        requested = enabled;
        update();
    }

    @Override
    public boolean isTorchOn() {
        return torchOn;
    }

    @Override
    public void addListener(FlashLightListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void setBlinkLevel(BlinkLevel blinkLevel) {
        this.blinkLevel = blinkLevel;
        if (requested) {
            update();
        }
    }

    @Override
    public BlinkLevel getBlinkLevel() {
        return blinkLevel;
    }

    /**
     * Brings the hardware to the requested state: off, steady or blinking.
     */
    private void update() {
        if (requested && blinkWanted()) {
            if (!blinking) {
                boolean wasSteady = torchOn;
                blinking = true;
                blinkPhase = false;
                handler.removeCallbacks(blinkTask);
                handler.post(blinkTask);
                for (FlashLightListener l : listeners) {
                    if (wasSteady) {
                        l.onFlashlightChanged(false);
                    }
                    l.onBlinkModeChanged(true);
                }
            }
            return;
        }
        boolean wasBlinking = blinking;
        stopBlink();
        if (applyTorch(requested)) {
            for (FlashLightListener l : listeners) {
                if (wasBlinking) {
                    l.onBlinkModeChanged(false);
                }
                l.onFlashlightChanged(requested);
            }
        }
    }

    private void stopBlink() {
        blinking = false;
        handler.removeCallbacks(blinkTask);
    }
}
