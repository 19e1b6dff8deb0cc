/*
 * Turns the back camera's torch on and off through the old Camera API, keeping the opened camera
 * in a field between calls. Switching on opens the camera once, sets torch mode and starts a
 * preview; switching off stops the preview and releases the camera. Runtime errors from the camera
 * are logged and reported as false.
 */
package unnamed;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

/**
 * Torch through the old camera API (before API 21): the back camera in FLASH_MODE_TORCH, held open
 * while the light is on.
 */
@SuppressWarnings("deprecation")
public class LegacyFlashController extends BaseFlashController {

    private final Context context;
    private Camera camera;

    public LegacyFlashController(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected boolean findFlash() {
        return context.getPackageManager().hasSystemFeature("android.hardware.camera.flash");
    }

    @Override
    protected boolean switchTorch(boolean on) {
        try {
            if (on) {
                if (camera == null) {
                    camera = Camera.open();
                }
                Camera.Parameters params = camera.getParameters();
                List<String> modes = params.getSupportedFlashModes();
                // A camera without torch mode is released at once, so no handle stays open after a
                // failed switch.
                if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    camera.release();
                    camera = null;
                    return false;
                }
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
                camera.startPreview();
            } else if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            return true;
        } catch (RuntimeException e) {
            FlashLog.error("LegacyFlashController", "camera failed: " + e);
            return false;
        }
    }

    @Override
    public boolean isAvailable() {
        // Checks only the system flash feature; it never opens the camera.
        return findFlash();
    }
}
