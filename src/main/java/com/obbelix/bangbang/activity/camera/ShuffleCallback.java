/*
 * Reuses RotateShuffleCallback's refocus at the preview centre for CameraActivity.
 */
package com.obbelix.bangbang.activity.camera;

/**
 * RotateShuffleCallback for CameraActivity.
 */
class ShuffleCallback extends RotateShuffleCallback {

    ShuffleCallback(CameraActivity activity) {
        super(activity.cameraView);
    }
}
