/*
 * RotateCameraStartTask bound to CameraActivity's camera view, with the activity filling both
 * other arguments.
 */
package com.obbelix.bangbang.activity.camera;

/**
 * RotateCameraStartTask for CameraActivity.
 */
class CameraStartTask extends RotateCameraStartTask {

    CameraStartTask(CameraActivity activity) {
        super(activity, activity.cameraView, activity);
    }
}
