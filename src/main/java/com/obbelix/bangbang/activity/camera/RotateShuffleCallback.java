package com.obbelix.bangbang.activity.camera;

/**
 * ShuffleCallback for CameraRotateActivity.
 */
class RotateShuffleCallback extends ShuffleCallback {

    RotateShuffleCallback(CameraRotateActivity activity) {
        super(activity.cameraView);
    }
}
