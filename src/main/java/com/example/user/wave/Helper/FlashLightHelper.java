/*
 * Looks up the flash camera once in the constructor and reuses that id for each torch switch.
 */
package com.example.user.wave.Helper;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;

/**
 * Switches the torch of the camera that has a flash, which is looked up once.
 */
public class FlashLightHelper
{
    private CameraManager cameraManager;
    private String flashCameraId;

    public FlashLightHelper(Context context)
    {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                // The first camera whose FLASH_INFO_AVAILABLE is true wins; Boolean.TRUE.equals
                // also treats a missing value as no flash.
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    flashCameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException e) {
            // On failure the id stays null, as when no camera has a flash.
            Log.e("FlashLightHelper", "cameras", e);
        }
    }

    public void turnOnLight()
    {
        setTorch(true);
    }

    public void turnOffLight()
    {
        setTorch(false);
    }

    private void setTorch(boolean on)
    {
        // Without a flash camera both turnOnLight and turnOffLight do nothing.
        if (flashCameraId == null) {
            return;
        }
        try {
            cameraManager.setTorchMode(flashCameraId, on);
        } catch (CameraAccessException e) {
            Log.e("FlashLightHelper", "torch", e);
        }
    }
}
