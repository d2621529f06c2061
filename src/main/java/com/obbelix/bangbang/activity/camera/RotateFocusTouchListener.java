/*
 * Turns a tap on the preview into a focus request. Focus runs only on ACTION_UP, at the lift point
 * truncated to whole pixels.
 */
package com.obbelix.bangbang.activity.camera;

import android.view.MotionEvent;
import android.view.View;

import com.obbelix.bangbang.views.CameraView;

/**
 * Focuses the camera page's camera where the user lifts a finger.
 */
class RotateFocusTouchListener implements View.OnTouchListener {
    private final CameraView cameraView;

    RotateFocusTouchListener(CameraRotateActivity activity) {
        this(activity.cameraView);
    }

    RotateFocusTouchListener(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            cameraView.startAutoFocus((int) event.getX(), (int) event.getY());
        }
        // Returning true consumes ACTION_DOWN, which a view must do to receive the later
        // ACTION_UP.
        return true;
    }
}
