package com.obbelix.bangbang.activity.camera;

/**
 * FocusTouchListener for CameraRotateActivity.
 */
class RotateFocusTouchListener extends FocusTouchListener {

    RotateFocusTouchListener(CameraRotateActivity activity) {
        super(activity.cameraView);
    }
}
