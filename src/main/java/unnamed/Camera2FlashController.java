/*
 * Turns the torch on and off through the camera2 service. The first call to switchTorch or
 * isAvailable runs findFlash, which keeps the id of the first camera reporting a flash unit. Later
 * calls reuse that id and search again only while none has been found.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * Torch through the camera2 service (API 21+): the first camera that reports a flash.
 */
public class Camera2FlashController extends BaseFlashController {

    private final CameraManager cameraManager;
    private String cameraId;

    public Camera2FlashController(Context context) {
        cameraManager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    protected boolean findFlash() {
        // Cleared first so a failed search leaves no id from an earlier one.
        cameraId = null;
        if (cameraManager == null) {
            return false;
        }
        try {
            for (String id : cameraManager.getCameraIdList()) {
                Boolean flash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                // FLASH_INFO_AVAILABLE may be null; equals treats that as no flash.
                if (Boolean.TRUE.equals(flash)) {
                    cameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException | RuntimeException e) {
            FlashLog.error("Camera2FlashController", "no camera: " + e);
        }
        return cameraId != null;
    }

    @Override
    protected boolean switchTorch(boolean on) {
        if (cameraId == null && !findFlash()) {
            return false;
        }
        try {
            // Reached only with an id set, and findFlash sets one only when cameraManager exists.
            cameraManager.setTorchMode(cameraId, on);
            return true;
        } catch (CameraAccessException | RuntimeException e) {
            FlashLog.error("Camera2FlashController", "setTorchMode failed: " + e);
            return false;
        }
    }

    @Override
    public boolean isAvailable() {
        return cameraId != null || findFlash();
    }
}
