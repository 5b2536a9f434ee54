/*
 * A process-wide singleton keeps the opened Camera in its field, and a non-null field is the only
 * sign that the torch is on. The first toggle opens the camera, sets torch mode and starts the
 * preview, and the next toggle hands over to release. release turns the flash off and releases the
 * camera so that it can be opened again.
 */
package com.liu.night.phone.i;

import android.hardware.Camera;

/**
 * Switches the camera flash on as a torch and off again.
 */
public class FlashlightHelper {

    private static FlashlightHelper instance;
    Camera camera;

    public static synchronized FlashlightHelper getInstance() {
        if (instance == null) {
            instance = new FlashlightHelper();
        }
        return instance;
    }

    public void toggle() {
        if (camera != null) {
            release();
            return;
        }
        camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        camera.startPreview();
    }

    /** Turns the torch off and frees the camera */
    public void release() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
