/*
 * Focuses the camera where the user lifts a finger on the preview. On each touch-up, while the
 * camera view holds an open camera, the touch point becomes the focus area and autofocus starts
 * with the same callback.
 */
package com.obbelix.bangbang.activity.user;

import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

/**
 * A tap on the scan screen focuses the camera at the touch point.
 */
class TouchListener implements View.OnTouchListener {

    private final TransCamActivity activity;

    TouchListener(TransCamActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && activity.cameraView.getCamera() != null) {
            Camera.AutoFocusCallback callback = new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                }
            };
            activity.cameraView.setFocusArea((int) event.getX(), (int) event.getY(), callback);
            activity.cameraView.getCamera().autoFocus(callback);
        }
        // Returning true consumes every event, including the down event, so the view keeps
        // receiving the gesture up to its ACTION_UP.
        return true;
    }
}
