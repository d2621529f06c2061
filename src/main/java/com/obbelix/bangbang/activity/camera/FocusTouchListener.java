/*
 * RotateFocusTouchListener's focus-on-touch handling, given only CameraActivity's camera view.
 */
package com.obbelix.bangbang.activity.camera;

/**
 * RotateFocusTouchListener for CameraActivity.
 */
class FocusTouchListener extends RotateFocusTouchListener {

    FocusTouchListener(CameraActivity activity) {
        super(activity.cameraView);
    }
}
