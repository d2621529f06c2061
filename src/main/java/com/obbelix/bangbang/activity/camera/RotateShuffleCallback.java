package com.obbelix.bangbang.activity.camera;

import com.obbelix.bangbang.views.CameraView;

/**
 * When the border shown while the phone moves has run out, the camera page focuses again at the
 * middle of the preview.
 */
class RotateShuffleCallback implements com.obbelix.bangbang.api.ShuffleCallback {
    private final CameraView cameraView;

    RotateShuffleCallback(CameraRotateActivity activity) {
        this(activity.cameraView);
    }

    RotateShuffleCallback(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    @Override
    public void onShuffleFinished() {
        cameraView.startAutoFocus(cameraView.getWidth() / 2, cameraView.getHeight() / 2);
    }
}
