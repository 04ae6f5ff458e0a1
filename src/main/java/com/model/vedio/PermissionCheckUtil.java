package com.model.vedio;

import android.Manifest;
import android.hardware.Camera;

/**
 * Permission check that needs no Context: it tries what the permission guards, so it also answers
 * on systems before API 23 and ROMs that refuse a granted permission.
 */
public class PermissionCheckUtil {

    /**
     * @param permission Manifest.permission.CAMERA (the only one it knows how to try)
     * @return whether a camera can be opened now
     */
    public static boolean checkSelfPermission(String permission) {
        if (!Manifest.permission.CAMERA.equals(permission)) {
            throw new IllegalArgumentException("cannot check " + permission);
        }
        if (Camera.getNumberOfCameras() == 0) {
            return false;
        }
        Camera camera = null;
        try {
            camera = Camera.open(0);
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
