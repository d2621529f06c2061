package com.obbelix.bangbang.activity.camera;

/**
 * CameraStartTask for CameraRotateActivity.
 */
class RotateCameraStartTask extends CameraStartTask {

    RotateCameraStartTask(CameraRotateActivity activity) {
        super(activity, activity.cameraView, activity);
    }
}
